/*
 * Screen that imports offline integration files from a chosen directory for a selected source
 * branch. The constructor builds the layout and loads branches into the combo. The Import button
 * starts a worker thread that calls importar, which checks the directory and branch, saves the
 * directory as a user parameter, lists the files to import, then validates and processes each one
 * in order. The worker reports its start and end through threadIniciada and threadFinalizada,
 * which flip isImportando and lock or unlock the inputs through controlaCampos. While importing,
 * an ExportaIntegracao2 instance held by Laboratorio is asked to wait and is released on the main
 * exit paths.
 */
package evtevex.laboratorio.exportacao.integracao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.servidor.ExportaIntegracao2;
import evtevex.integracao.servidor.GZipException;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ImportarDados extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    /**
     * Access module codes passed to Acesso.getAcesso; the second one decides whether the user may
     * edit the import directory.
     */
    private static final long ACESSO = 907000301L;
    private static final long ACESSO_DIRETORIO = 907000302L;

    /**
     * Key of the user parameter that keeps the last import directory; it is read when the screen
     * is built and written before each import.
     */
    public static final String DIRETORIO_IMPORTACAO = "ImportarDados.diretorio";

    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'I', this);

    private JLabel labelFilial = new JLabel("Filial origem:");
    private JComboBox comboFilial = new JComboBox();
    private JLabel labelPath = new JLabel("Diretório de importações:");
    private TTextField textPath = new TTextField();
    private JButton buttonPath = ComponenteFactory.novoJButton(this, null, null, true);

    private JPanel panelCentro = new JPanel(new GridBagLayout());
    private JProgressBar progressoArquivo = new JProgressBar();
    private JProgressBar progressoRegistro = new JProgressBar();

    /**
     * True between threadIniciada and threadFinalizada; controlaCampos reads it to lock the inputs
     * during a run.
     */
    private boolean isImportando = false;


    public ImportarDados() {
        super();
        montaTela();
        // Branches come from the database; if the query fails, the error is shown and the combo
        // stays empty.
        preencheFiliais();
    }
    
    /**
     * Sets all inputs from the flag. The path field and button also stay disabled for users
     * without directory access.
     */
    private void controlaCampos() {
        buttonFechar.setEnabled(!isImportando);
        buttonImportar.setEnabled(!isImportando);
        comboFilial.setEnabled(!isImportando);
        boolean acessoDiretorio = Acesso.getAcesso(getModuloAcessoDiretorio());
        textPath.setEnabled(!isImportando && acessoDiretorio);
        buttonPath.setEnabled(!isImportando && acessoDiretorio);
    }

    private void montaTela() {
        setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this, "Importar dados", "Importa os dados necessários para a integração entre as filiais off-line", "integracao/integ_importa.jpg");
        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.add(buttonImportar);
        panelBotoes.add(buttonFechar);
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelCentro, BorderLayout.CENTER);

        panelCentro.setBorder(ScreenUtil.criarBordaVazia());
        GridBagConstraints c = new GridBagConstraints();
        //Add labels.
        c.anchor = GridBagConstraints.WEST;
        // Row 0 holds the branch label and a combo spanning two columns; row 1 holds the path
        // label, the stretching path field and a fixed 20x20 chooser button in column 2.
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2, 0, 0, 0);
        panelCentro.add(labelFilial, c);
        c.gridy = 1;
        panelCentro.add(labelPath, c);
        //Add text fields.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 2;
        comboFilial.setPreferredSize(new Dimension(100, 20));
        comboFilial.setMinimumSize(new Dimension(100, 20));
        panelCentro.add(comboFilial, c);
        c.gridy = 1;
        c.gridwidth = 1;
        textPath.setPreferredSize(new Dimension(100, 20));
        textPath.setMinimumSize(new Dimension(100, 20));
        panelCentro.add(textPath, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridx = 2;
        buttonPath.setPreferredSize(new Dimension(20, 20));
        buttonPath.setMinimumSize(new Dimension(20, 20));
        panelCentro.add(buttonPath, c);
        //empurra
        c.gridy = 3;
        // An empty panel in row 3 with weighty 1 takes the spare height, pushing the two progress
        // bars to the bottom rows, each spanning all three columns.
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.gridwidth = 3;
        panelCentro.add(new JPanel(), c);
        //progresso
        c.gridy = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        progressoArquivo.setPreferredSize(new Dimension(100, 20));
        progressoArquivo.setMinimumSize(new Dimension(100, 20));
        panelCentro.add(progressoArquivo, c);
        c.gridy = 5;
        progressoRegistro.setPreferredSize(new Dimension(100, 14));
        progressoRegistro.setMinimumSize(new Dimension(100, 14));
        panelCentro.add(progressoRegistro, c);

        // texto
        boolean acessoDiretorio = Acesso.getAcesso(getModuloAcessoDiretorio());
        // The initial enabled state is set here because controlaCampos is only called when an
        // import starts or ends.
        textPath.setEnabled(acessoDiretorio);
        buttonPath.setEnabled(acessoDiretorio);
        buttonPath.setFocusable(false);

        // Prefills the path with the directory saved by the previous import.
        textPath.setText(ParametrosUsuarios.getValor(DIRETORIO_IMPORTACAO));
        // Only the file bar shows text; importar sets it to the current file name and clears it at
        // the end.
        progressoArquivo.setStringPainted(true);
    }

    private void preencheFiliais() {
        // The statement opened here is closed in finally, even when the query fails.
        Statement st = Conexao.getStatement();
        try{
            DadosIntegracaoFilial[] filiais = IntegracaoUtil.buscaFiliais(st);
            // Clearing before the refill keeps repeated loads from duplicating entries.
            comboFilial.removeAllItems();
            for (DadosIntegracaoFilial f : filiais) {
                comboFilial.addItem(f);
            }
        } catch(Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ImportarDados (148)");
            return;
        } finally{
            Conexao.fecharStatement(st);
        }
    }

    public static long getModuloAcesso() {
        return ACESSO;
    }

    public static long getModuloAcessoDiretorio() {
        return ACESSO_DIRETORIO;
    }

    /**
     * Dispatches on the event source, so each button built with this as its listener must be
     * matched here.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == buttonFechar) {
            setVisible(false);
        } else if(e.getSource() == buttonImportar) {
            // The import runs on its own thread so the window stays responsive; the finally makes
            // sure threadFinalizada runs even if importar throws, which unlocks the inputs.
            Thread processamento = new Thread() {
                // Captured so the anonymous thread can call the dialog's listener methods.
                ThreadFinalizadaListener listener = ImportarDados.this;

                public void run() {
                    fireIniciouExecucao();
                    try {
                        importar();
                        System.gc();
                    } finally {
                        fireTerminouExecucao();
                    }
                }

                private void fireIniciouExecucao() {
                    listener.threadIniciada(new EventObject(this));
                }
                private void fireTerminouExecucao() {
                    listener.threadFinalizada(new EventObject(this));
                }
            };
            processamento.start();
        } else if(e.getSource() == buttonPath) {
            alterarPath();
        }
    }

    private void alterarPath() {
        JFileChooser file = ComponenteFactory.novoJFileChooser("Diretório de importação");
        // The chooser opens at the typed directory only when the text is non-empty and the
        // directory exists; otherwise the chooser keeps its default start.
        if(!Funcoes.textoVazio(textPath.getText()) && Funcoes.diretorioExiste(textPath.getText())) {
            file.setCurrentDirectory(new File(textPath.getText()));
        }
        file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling the dialog leaves the field unchanged.
        if(file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            textPath.setText(file.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Synchronized on the dialog, so two runs started from it cannot overlap.
     */
    private synchronized void importar() {
        if(Funcoes.textoVazio(textPath.getText()) || !Funcoes.diretorioExiste(textPath.getText())) {
            Funcoes.mensagem(this, "O diretório para importação de dados não foi encontrado", JOptionPane.INFORMATION_MESSAGE);
            if(textPath.isEnabled()) {
                ScreenUtil.requisitarFoco(textPath);
            }
            return;
        }
        // Only DadosIntegracaoFilial items are added by preencheFiliais; null means the combo is
        // empty.
        DadosIntegracaoFilial f = (DadosIntegracaoFilial)comboFilial.getSelectedItem();
        if(f == null || !f.isIntegraDados()) {
            Funcoes.mensagem(this, "A filial selecionada não permite integração de dados", JOptionPane.INFORMATION_MESSAGE);
            ScreenUtil.requisitarFoco(comboFilial);
            return;
        }

        // salva o diretório de importações digitado pelo usuário
        ParametrosUsuarios.setValor(DIRETORIO_IMPORTACAO, textPath.getText());
        // The directory is saved before any file is read, so it is remembered even when the import
        // finds nothing or fails.
        ParametrosUsuarios.salvarParametros(false);

        boolean isIP = !Funcoes.textoVazio(ParametrosGerais.getIpIntegracao());

        // If automatic integration is running, the import stops here. Otherwise the integrator is
        // asked to wait, and the empty-list, decompression-failure and final paths below undo this
        // with setAguardar(false).
        if(Laboratorio.getExportaIntegracao() != null && Laboratorio.getExportaIntegracao() instanceof ExportaIntegracao2) {
            if(((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).isIntegrandoDados()) {
                Funcoes.mensagem(this, "A importação automática está em funcionamento, aguarde até que seja finalizada", JOptionPane.INFORMATION_MESSAGE);
                return;
            } else {
                ((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).setAguardar(true);
            }
        }

        progressoArquivo.setString("Verificando arquivos de importação, aguarde...");
        // a matriz importa os arquivos das filiais e a filial importa os da matriz
        String importarTipo = ((ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("M")) ? "F" : "M");
        // Files are chosen by the opposite integration type, the branch code, the directory and
        // the last received sequence. For example, type "m" (case is ignored) looks for "F" files.
        ArrayList<String> importar = IntegracaoUtil.selecionarArquivosParaImportar(importarTipo, String.valueOf(f.getCodigo()), textPath.getText(), f.getUltimaIntegracaoRecebida(), true, null, StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
        if(importar.size() == 0) {
            Funcoes.mensagem(this, "Não há dados para integrar", JOptionPane.WARNING_MESSAGE);
            if(Laboratorio.getExportaIntegracao() instanceof ExportaIntegracao2) {
                ((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).setAguardar(false);
            }
            return;
        }
        buttonImportar.setEnabled(false);
        // The file bar counts files: its maximum is the list size, and it advances by one for each
        // file that gets past validation.
        progressoArquivo.setMaximum(importar.size());
        progressoArquivo.setValue(0);
        boolean sucesso = true;
        String arquivoComErro = "";
        for(String s : importar) {
            Registro registroArquivo = null;
            try {
                // A null result means a sequence or content check failed and a message was already
                // shown; the loop then breaks without advancing the file bar.
                registroArquivo = validaSequencialArquivo(s, f);
                sucesso = registroArquivo != null;
            } catch (GZipException e) {
                Funcoes.mensagem(this, "Não foi possível descompactar arquivo.\n" + e.getMessage(), JOptionPane.WARNING_MESSAGE);
                if(Laboratorio.getExportaIntegracao() instanceof ExportaIntegracao2) {
                    ((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).setAguardar(false);
                }
                return;
            }
            // Each file gets its own statement, closed in finally, including on the break path.
            Statement st = Conexao.getStatement();
            try {
                if(!sucesso) {
                    break;
                }
                progressoArquivo.setString(s);
                registroArquivo.getString("versao");
                // Records are processed only when "data" holds a Registro array; progressoRegistro
                // is passed along so per-record progress shows on the second bar.
                if (registroArquivo.getValor("data") instanceof Registro []) {
                    IntegracaoUtil.processaVersao100((Registro[]) registroArquivo.getValor("data"), st, f, registroArquivo.getString("arquivo"), progressoRegistro, null);
                }
                // Reached only when processing raised no exception. The failure branch calls
                // anulaSQL instead and ignores any error from it, so the original error is still
                // reported.
                Conexao.arquivaSQL();
            } catch(Exception ex) {
                // A processing error does not stop the loop; the file name is kept for the final
                // message and the next file is tried.
                sucesso = false;
                arquivoComErro = s;
                try {
                    Conexao.anulaSQL();
                } catch (Exception exe) {
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ImportarDados (279) \nArquivo:" + arquivoComErro);
            } finally{
                Conexao.fecharStatement(st);
            }
            progressoArquivo.setValue(progressoArquivo.getValue() + 1);
        }
        if(importar.size() > 0) {
            // Reports success only if sucesso is still true after the loop; otherwise the message
            // names the value held in arquivoComErro.
            Funcoes.mensagem(this, ((sucesso) ? "Importação finalizada com sucesso" : "A importação apresentou um erro no arquivo " + arquivoComErro), JOptionPane.WARNING_MESSAGE);
        }
        buttonImportar.setEnabled(true);
        if(Laboratorio.getExportaIntegracao() != null && Laboratorio.getExportaIntegracao() instanceof ExportaIntegracao2) {
            ((ExportaIntegracao2)Laboratorio.getExportaIntegracao()).setAguardar(false);
        }
        // Clearing the text and both values returns the bars to idle for the next run.
        progressoArquivo.setString(null);
        progressoArquivo.setValue(0);
        progressoRegistro.setValue(0);
    }

    /**
     * Retorna o registro do arquivo, null em caso de falha na validação.
     * @param arquivo
     * @param filial
     * @return
     * @throws GZipException
     */
    private Registro validaSequencialArquivo(String arquivo, DadosIntegracaoFilial filial) throws GZipException {
        // Characters 5 to 11 of the file name are read as its sequence number, so the name must be
        // at least 12 characters long with digits there. With last received 41, only a file
        // numbered 42 passes.
        long proximaIntegracao = Long.parseLong(arquivo.substring(5, 12));
        Registro retorno = null;
        if(filial.getUltimaIntegracaoRecebida() != (proximaIntegracao - 1)) {
            Funcoes.mensagem(this, "A sequência de arquivos de importação está incorreta", JOptionPane.INFORMATION_MESSAGE);
        } else {
            String dir = textPath.getText();
            // Adds a trailing slash so that dir + arquivo forms the file path.
            if(!dir.endsWith("/")) {
                dir = dir + "/";
            }
            try {
                String textoArquivo = StringUtil.lerArquivoTexto(dir + arquivo);
                // Uses the same charset parameter as the file listing in importar, so the text is
                // decoded the same way.
                retorno = IntegracaoUtil.arquivoRecebidoParaRegistro(textoArquivo, StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
                if(retorno == null) {
                    Funcoes.mensagem(this, "O arquivo recebido é inválido", JOptionPane.INFORMATION_MESSAGE);
                }
            } catch(Exception e) {
                // Any read or parse error is shown here, and the method returns null.
                Funcoes.mensagem(this, "Não foi possível validar o arquivo " + arquivo + ".\nMensagem: " + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return retorno;
    }

    /**
     * Returns true only when the record's "arquivo" equals proximaIntegracao and its "log" is one
     * past the branch's last received log; a field that is not numeric skips its own check.
     * Example: a last log of 99 requires log "100".
     */
    private boolean validaSequencialRecebimento(Registro registro, long proximaIntegracao, DadosIntegracaoFilial filial) {
        boolean retorno = false;
        if(Funcoes.isNumeric(registro.getString("arquivo")) && Long.parseLong(registro.getString("arquivo")) != proximaIntegracao) {
            Funcoes.mensagem(this, "O conteúdo do arquivo esta incorreto.\nEsperado:" + String.valueOf(proximaIntegracao), JOptionPane.INFORMATION_MESSAGE);
        } else if(Funcoes.isNumeric(registro.getString("log")) && Long.parseLong(registro.getString("log")) != filial.getUltimoLogIntegracaoRecebido() + 1) {
            Funcoes.mensagem(this, "O número sequencial do log está incorreto\nEsperado:" + String.valueOf(filial.getUltimoLogIntegracaoRecebido() + 1) + "\tRecebido:" + registro.getString("log"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            retorno = true;
        }
        return retorno;
    }

    /**
     * Called from the worker thread as a run begins; this locks every input.
     */
    public void threadIniciada(EventObject e) {
        isImportando = true;
        controlaCampos();
    }

    /**
     * Called from the worker's finally block, so the inputs unlock even after a failed import.
     */
    public void threadFinalizada(EventObject e) {
        isImportando = false;
        controlaCampos();
    }
}
