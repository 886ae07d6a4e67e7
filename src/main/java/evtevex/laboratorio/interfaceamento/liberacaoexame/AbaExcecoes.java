/*
 * Keeps a two-column table of exception messages, each stamped with the date and time it was
 * added. Rows arrive only through adicionarExcecao, which also alerts the user, because loadExames
 * loads nothing. Rows leave one at a time through the Delete key or the Excluir button, or all at
 * once after a yes/no confirmation.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AbaExcecoes extends AbaPadrao {
    
    /**
     * Public message text other classes can pass to adicionarExcecao when an exam has no
     * alternative material.
     */
    public static final String ERRO_FALTA_MATERIAL_ALTERNATIVO = "Material alternativo não definido para o exame";

    /**
     * Header names that register the table columns and are looked up again by getColIndice, so
     * both uses must match.
     */
    protected static final String COL_MOMENTO = "Data - Hora";
    protected static final String COL_EXCECAO = "Exceção";
    
    protected PanelBotoes button_panel = new PanelBotoes("Linha selecionada");
    protected JButton jButtonExcluir = new BotaoNavegavel("Excluir", 'c');
    protected JButton jButtonExcluirTodos = new BotaoNavegavel("Excluir Todas", 'T');

    JFrame parent;
    
    public AbaExcecoes() {
        // No message object is given to the parent tab.
        super(null);
        try {
            jbInit();
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AbaExcecoes");
        }
    }
    
    @Override
    protected void loadExames() {
    }
    
    public void jbInit() {
        jPanelHeader.add(button_panel, BorderLayout.CENTER);
        button_panel.addButton(jButtonExcluir, null, 'c', "Excluir a exceção selecionada");
        button_panel.addButton(jButtonExcluirTodos, new Insets(2, 0, 2, 0), 'T', "Excluir todas as exceções");

        //Configura tabela Exceções
        addColVisivel(COL_MOMENTO);
        addColVisivel(COL_EXCECAO);
        
        // Only the timestamp column gets a fixed width, so the message column takes the remaining
        // space.
        tabelaExames.forceSize(getColIndice(COL_MOMENTO), 120);
        tabelaExames.setDefaultRenderer(Object.class, renderer);
        
        tabelaExames.addKeyListener(new KeyAdapter() {
           public void keyTyped(KeyEvent e) {
               // In keyTyped the Delete key arrives as character 127, which equals the VK_DELETE
               // value, so the char comparison works here.
               if((e.getKeyChar() == KeyEvent.VK_DELETE)) {
                   int row = tabelaExames.getSelectedRow();
                   if(row >= 0) excluirExcecao(row);
               }
           }
        });
        
        jButtonExcluir.addActionListener((ActionEvent e) -> {
            int row = tabelaExames.getSelectedRow();
            if(row >= 0) excluirExcecao(row);
            // Focus goes back to the table so the Delete key and arrow keys keep working after a
            // button click.
            tabelaExames.grabFocus();
        });
        jButtonExcluirTodos.addActionListener((ActionEvent e) -> {
            excluirTodas();
            tabelaExames.grabFocus();
        });
    }

    public void adicionarExcecao(String exception){
        // The timestamp is the current date and current time joined by a single space.
        StringBuilder momento = 
                new StringBuilder(TempoUtil.getCurrentDateBr()).append(" ").append(TempoUtil.getCurrentTime());
        String[] linha = {momento.toString(), exception};
        tabelaExames.addRow(linha);
        alertarUsuario();
    }

    public void excluirExcecao(int row){
        tabelaExames.deleteRow(row);
    }
    
    public void excluirTodas(){
        // parent owns the confirmation dialog; anything other than Yes leaves the table untouched.
        int resposta = Funcoes.showPerguntaSimNao(parent, "", "Tem certeza que deseja excluir todas as exceções?");
        if(resposta == JOptionPane.YES_OPTION)
            tabelaExames.setData(new ArrayList());
    }
    
    public void transmiteExames(int row, String exames) {
    }
    
    @Override
    public String getAtalhos() {
        return "[DEL]-Excluir";
    }
    
    @Override
    public void showPopupMenu(MouseEvent e) {
        // não tem implementação
    }
    
    @Override
    public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade,
        String req_data, String req_hora, String pac_exames) {
    // não faz nada    
    }

}
