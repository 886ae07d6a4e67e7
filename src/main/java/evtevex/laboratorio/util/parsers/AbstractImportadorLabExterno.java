package evtevex.laboratorio.util.parsers;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.bean.log.LogImportacaoLabExternoBean;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.service.log.LogImportacaoLabExternoService;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Importador de resultados de exames dos laboratórios externos.
 */
public abstract class AbstractImportadorLabExterno extends JPanel implements Runnable, ActionListener {

    private JTextArea textInformacoes = new JTextArea();
    private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'I', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JPanel panelBotoes = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonImportar, buttonFechar});
    /**
     * Barra de progresso disponível para os IMPORTADORES DE LABEXTERNO
     */
    protected JProgressBar progress = ComponenteFactory.novoJProgressBar("Importando: ", false);
    /**
     * Define o código do laboratório externo configurado para o protocolo que está sendo trabalhado
     */
    protected int codigoLabExterno;
    protected Protocolo protocolo;

    /**
     * Cria um pacote contendo todos os componentes de interface necessárias
     * pra importar arquivos de laboratório externo.
     *
     * @param titulo Título da janela
     * @param descricao Uma descrição opcional para ser mostrada e destacada
     */
    public AbstractImportadorLabExterno(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo) {
        this(titulo, descricao, codigoLabExterno, protocolo, null);
    }

    /**
     * Cria um pacote contendo todos os componentes de interface necessárias
     * pra importar arquivos de laboratório externo.
     *
     * @param titulo Título da janela
     * @param descricao Uma descrição opcional para ser mostrada e destacada
     */
    public AbstractImportadorLabExterno(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo, JPanel panelAdicional) {
        this.codigoLabExterno = codigoLabExterno;
        this.protocolo = protocolo;
        JPanel panel = new JPanel(new GridBagLayout());
        setLayout(new BorderLayout());
        // protocolo must not be null here; its image name gets a .jpg extension if it lacks one.
        Funcoes.criaBarraDescricao(this, titulo, descricao, adicionaExtensaoJPG(this.protocolo.getImgImpExames(false)));
        add(panel, BorderLayout.SOUTH);
        GridBagConstraints c = new GridBagConstraints();
        // Buttons sit in column 1 and the extra panel in column 0; weightx 1 gives column 0 all
        // spare width, keeping the buttons on the right.
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        panel.add(panelBotoes, c);
        c.gridx = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        if (panelAdicional != null) {
            panel.add(panelAdicional, c);
        } else {
            // An empty placeholder fills column 0 when no extra panel is given, so the layout is
            // the same either way.
            panel.add(new JPanel(), c);
        }
        // The panel variable is reused for the information area placed in the center.
        add(panel = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Informações")), BorderLayout.CENTER);
        textInformacoes.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textInformacoes.setEditable(false);
        panel.add(new JScrollPane(textInformacoes), BorderLayout.CENTER);
        panel.add(progress, BorderLayout.SOUTH);
    }

    private String adicionaExtensaoJPG(String imagem) {
        // The extension test ignores case: "logo" becomes "logo.jpg", while "logo.JPG" and
        // "logo.jpg" are kept.
        return imagem.toUpperCase().endsWith(".JPG") ? imagem : imagem.concat(".jpg");
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonFechar) {
            if (getParent() != null) {
                // Clears the whole parent container, not only this panel.
                getParent().removeAll();
            }
            setVisible(false);
        } else if (o == buttonImportar) {
            // Both buttons stay disabled while the import thread runs; run re-enables them at the
            // end whatever the outcome.
            habilitarBotoes(false);
            // importarArquivo runs on this new thread, not on the Swing event thread.
            new Thread(this).start();
        }
    }

    public void run() {
        // The last-import date and the log entry are written only after a successful import.
        if (importarArquivo() == true) {
            try {
                //atualizando a data da última importação de exames do lab. externo
                new LabExternoService().atualizaDataUltimaImportacaoExames(Variaveis.filialPadrao, codigoLabExterno);
                LogImportacaoLabExternoBean importacaoLabExternoBean = new LogImportacaoLabExternoBean();
                // Variaveis.filialPadrao must be a numeric string, or parseInt throws and the
                // failure message is shown.
                importacaoLabExternoBean.setFil_codigo(Integer.parseInt(Variaveis.filialPadrao));
                importacaoLabExternoBean.setLae_codigo(codigoLabExterno);
                importacaoLabExternoBean.setLil_datahora(Funcoes.getDataHoraServidor());
                // The stored log is the text of the information area with tab characters removed.
                importacaoLabExternoBean.setLil_log(textInformacoes.getText().replaceAll("\\t", ""));
                new LogImportacaoLabExternoService().insert(importacaoLabExternoBean, null, Variaveis.filialPadrao, null);
                Conexao.arquivaSQL();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possivel atualizar a data de importação do lab. externo\n" + e.getMessage(), e.getStackTrace());
            }
        }
        // Reached after success, failure or a caught exception, so the buttons always come back.
        habilitarBotoes(true);
    }

    public String getRetornoExportacao() {
        return textInformacoes.getText();
    }

    /**
     * Este método tem as instruções para ler e processar os arquivos
     *
     * @return TRUE - se os arquivos foram importados e processados com sucesso
     * FALSE - caso contrário, como em caso de nenhum arquivo ser encontrado
     */
    protected abstract boolean importarArquivo();

    protected JPanel getPanelBotoes() {
        return panelBotoes;
    }

    protected JButton getButtonImportar() {
        return buttonImportar;
    }

    public JButton getButtonFechar() {
        return buttonFechar;
    }

    /**
     * Área de texto que exibe as informações ocorrida durante a importação
     *
     * @return Componente
     */
    protected JTextArea getTextAreaInformacoes() {
        return textInformacoes;
    }

    protected void setTextoInformacoes(String texto) {
        textInformacoes.setText(texto);
    }

    protected void anexarTextoInformacoes(String texto){
        textInformacoes.append(texto);
        // Scrolls to a one-pixel rectangle near the bottom so the newly appended text is in view.
        textInformacoes.scrollRectToVisible(new Rectangle(0, textInformacoes.getHeight() - 2, 1, 1));
    }
    protected void setTextoInformacoes(String texto, boolean limparTextoAnterior) {
        // false appends and scrolls to the end; true replaces the whole text.
        if (!limparTextoAnterior) {
            textInformacoes.append(texto);
            textInformacoes.scrollRectToVisible(new Rectangle(0, textInformacoes.getHeight() - 2, 1, 1));
            textInformacoes.revalidate();
            textInformacoes.repaint();
        } else {
            textInformacoes.setText(texto);
        }
    }

    protected void setTextoInformacoesAdicionandoEnter(String texto, boolean limparTextoAnterior) {
        // Adds a line separator only when missing, so "ok" gets exactly one and never two. texto
        // must not be null.
        if (!texto.endsWith(System.lineSeparator())) {
            texto += System.lineSeparator();
        }
        setTextoInformacoes(texto, limparTextoAnterior);
    }

    protected void habilitarBotoes(boolean habilitar) {
        buttonImportar.setEnabled(habilitar);
        buttonFechar.setEnabled(habilitar);
    }
}
