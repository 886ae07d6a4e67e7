/*
 * A tab panel lists timestamped messages raised while exams are processed and lets the user delete
 * them. The constructor runs jbInit, which puts the button panel in the header, registers the
 * timestamp and message columns, and wires the Delete key and both buttons to excluirExcecao and
 * excluirTodas. adicionarExcecao is the only path that adds rows: each row pairs the current date
 * and time with the text, then the user is alerted. The exam-related hooks inherited from
 * PanelAbaAbstrata are left empty because this tab holds no exams.
 */
package evtevex.laboratorio.interfaceamento.abas;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AbaExcecoes extends PanelAbaAbstrata
{
	public static final String ERRO_FALTA_MATERIAL_ALTERNATIVO = "Material alternativo não definido para o exame";
	public static final String ERRO_ALTERNATIVO_ERRADO = "Alternativo definido para o exame esta incorreto";

    /**
     * Column titles also serve as lookup keys for getColIndice, so a renamed title must stay the
     * same in both places.
     */
    protected static final String COL_MOMENTO = "Data/Hora";

    protected static final String COL_EXCECAO = "Mensagem";

    protected PanelBotoes button_panel = new PanelBotoes("Linha selecionada");

    protected JButton jButtonExcluir = new BotaoNavegavel("Excluir", 'c');

    protected JButton jButtonExcluirTodos = new BotaoNavegavel("Excluir Todas",'T');

    JFrame parent;

    /**
     * Any exception from jbInit is shown through ErrorLogger and not rethrown, so the tab is still
     * built even if wiring stops partway.
     */
    public AbaExcecoes(JFrame parent, AbstractInterfaceamento equip)
    {
        super(parent, equip, "Mensagens", "Mensagens ou advertências identificadas durante o processamento de exames (F8)","interface/aba_excecoes.jpg");
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AbaExcecoes");
        }
    }

    /**
     * Nothing to load, because rows arrive only through adicionarExcecao.
     */
    protected void loadExames()
    {
    }

    public void jbInit()
    {
        jPanelHeader.add(button_panel, BorderLayout.CENTER);
        button_panel.addButton(jButtonExcluir, null, 'c', "Excluir a mensagem selecionada");
        button_panel.addButton(jButtonExcluirTodos, new Insets(2, 0, 2, 0), 'T', "Excluir todas as mensagens");
        // Columns are registered before forceSize so that getColIndice can resolve the timestamp
        // column on the next lines.
        addColVisivel(COL_MOMENTO);
        addColVisivel(COL_EXCECAO);
        tabelaExames.forceSize(getColIndice(COL_MOMENTO), 120);
        tabelaExames.setDefaultRenderer(Object.class, renderer);
        tabelaExames.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                // Acts only when a row is selected, because getSelectedRow gives -1 when there is
                // no selection.
                if (e.getKeyChar() == KeyEvent.VK_DELETE)
                {
                    int row = tabelaExames.getSelectedRow();
                    if (row >= 0)
                    {
                        excluirExcecao(row);
                    }
                }
            }
        });
        jButtonExcluir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int row = tabelaExames.getSelectedRow();
                if (row >= 0)
                {
                    excluirExcecao(row);
                }
                // Focus goes back to the table so the Delete key works again right after a button
                // click.
                tabelaExames.grabFocus();
            }
        });
        jButtonExcluirTodos.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                excluirTodas();
                tabelaExames.grabFocus();
            }
        });

    }

    /**
     * The row is built as {date + " " + time, message}, matching the order in which COL_MOMENTO
     * and COL_EXCECAO were registered.
     */
    public void adicionarExcecao(String exception)
    {
    	StringBuilder momento = new StringBuilder(TempoUtil.getCurrentDateBr()).append(" ").append(TempoUtil.getCurrentTime());
    	String[] linha = {momento.toString(), exception};
        tabelaExames.addRow(linha);
        try
        {
            // An IllegalThreadStateException from the alert is printed and swallowed, so the row
            // stays added even if the alert fails.
            alertarUsuario();
        }
        catch (IllegalThreadStateException e) {e.printStackTrace();}
    }

    public void excluirExcecao(int row)
    {
        tabelaExames.deleteRow(row);
    }

    /**
     * Rows are cleared only on an explicit YES; NO or closing the dialog leaves them all in place.
     */
    public void excluirTodas()
    {
        int resposta = Funcoes.showPerguntaSimNao(parent, "", "Tem certeza que deseja excluir todas as mensagens?");
        if (resposta == JOptionPane.YES_OPTION)
        {
            tabelaExames.setData(new ArrayList<String>());
        }
    }

    public void transmiteExames(int row, String status)
    {
    }

    public String getAtalhos()
    {
        return "[DEL]-Excluir";
    }

    public void exibeUltimoEnviado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames)
    {
    }

    public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames)
    {
    }

    public void showPopupMenu(MouseEvent e)
    {
    }

    public int getTipoAba()
    {
        return 3;
    }
}
