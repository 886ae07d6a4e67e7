/*
 * Shows the image and PDF attachments of a requisition or patient in a table, and lets the user
 * add a file, capture a scanned image, edit a row's description with F2 or delete a row with
 * Delete. A caller builds the dialog with novaInstancia, optionally calls setTipo, then calls
 * setRequisicao or setPaciente to store the filial and owner code and fill the table. Both
 * Adicionar and Capturar end in salvarImagem, which asks for a description through
 * DescricaoImagem, inserts through SelecionarImagemService and reloads the table from the stored
 * filial and owner. Closing through the base class buttons runs executaCommit, which calls
 * Conexao.arquivaSQL or Conexao.anulaSQL depending on getOK(). The static tipoTela is shared by
 * all instances and chooses the access codes that gate adding and deleting.
 */
package evtevex.laboratorio.recepcao.selecionarimagem;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.estoque.util.ButtonRenderer;
import evtevex.laboratorio.financeiro.faturamento.AuditoriaIPERGS;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.recepcao.selecionarimagem.PacienteImagensVO;
import evtevex.model.vo.recepcao.selecionarimagem.RequisicaoImagensVO;
import evtevex.service.recepcao.selecionarimagem.SelecionarImagemService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.JOptionPane;

import uk.co.mmscomputing.device.scanner.Scanner;
import uk.co.mmscomputing.device.scanner.ScannerIOMetadata;
import uk.co.mmscomputing.device.scanner.ScannerListener;

/**
 * Tela de inserção do anexo
 */
public class SelecionarImagem extends AbstractDialogoOKCancelar {

    /**
     * Model column indexes used when reading and writing rows: 0 holds the description and 3 the
     * type label.
     */
    private int COLUNA_DESCRICAO = 0;
    private int COLUNA_TIPO = 3;
    /**
     * Column 4 holds both the image code and the button, since COLUNA_BOTAO is also 4. Requisition
     * rows store the code there, and the F2 and Delete handlers read it back as the key for update
     * and delete.
     */
    private int COLUNA_CODIGO_IMAGEM = 4;
    /**
     * These public constants name the two owner kinds. Inside this class, the reload after an
     * insert is chosen by comparing against SelecionarImagemService.TIPO_IMAGEM_REQUISICAO
     * instead.
     */
    public static int TIPO_IMAGEM_PACIENTE = 1;
    public static int TIPO_IMAGEM_REQUISICAO = 2;
    public static int COLUNA_BOTAO = 4;
    /**
     * Column 5 gets zero width in montaTela; requisition rows keep the file extension there.
     */
    public static int COLUNA_OBJETO = 5;
    private String mensagemInformarDescricao = "A descrição da imagem deve ser informada";
    /**
     * Decides which owner kind inserts and deletes target and which reload runs after an insert.
     * It stays at the requisition kind until setTipo is called.
     */
    private int tipo = SelecionarImagemService.TIPO_IMAGEM_REQUISICAO;
    private String filial;
    private String requisicao;
    private String paciente;
    /**
     * The last two headers are both empty, so table.getColumn("") in montaTela resolves to the
     * first of them, column 4.
     */
    private ModeloGridTable modelo = new ModeloGridTable(
            new String[]{"Descrição", "Data", "Usuário", "Tipo", "", ""}
    );
    /**
     * Only column 4 reports JButton as its class and is editable, so clicks there reach the
     * ButtonEditor while every other cell stays read-only.
     */
    private JTable table = new JTable(modelo) {

        @Override
        public Class<?> getColumnClass(int column) {
            if (column == COLUNA_CODIGO_IMAGEM) {
                return JButton.class;
            } else {
                return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            if (column == COLUNA_CODIGO_IMAGEM) {
                return true;
            }
            return false;
        }
    };
    private JScrollPane scroll = new JScrollPane(table);
    private JButton buttonAdicionar = ComponenteFactory.novoJButton("Adicionar", 'A', this);
    private JButton buttonCapturar = ComponenteFactory.novoJButton("Capturar", 'p', this);
    /**
     * Because this field is static, the one-argument novaInstancia leaves whatever value an
     * earlier two-argument call stored, and that value drives podeAdicionar and podeExcluir.
     */
    private static Integer tipoTela;


    /**
     * The layout is built before centring, so setLocationRelativeTo works with the 600x400 size
     * that montaTela sets.
     */
    public SelecionarImagem(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
        this.setLocationRelativeTo(pai);

    }

    public SelecionarImagem(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
        this.setLocationRelativeTo(pai);
    }

    /**
     * Picks the constructor from the runtime type of pai; any other object, null included, yields
     * null.
     */
    public static SelecionarImagem novaInstancia(Object pai) {
        if (pai instanceof Dialog) {
            return new SelecionarImagem((Dialog) pai, "Anexos");
        } else if (pai instanceof Frame) {
            return new SelecionarImagem((Frame) pai, "Anexos");
        }
        return null;
    }

    /**
     * Stores tela in the static tipoTela before building the dialog, so the access rules are in
     * place from the first button press.
     */
    public static SelecionarImagem novaInstancia(Object pai, Integer tela) {
        tipoTela = tela;
        if (pai instanceof Dialog) {
            return new SelecionarImagem((Dialog) pai, "Anexos");
        } else if (pai instanceof Frame) {
            return new SelecionarImagem((Frame) pai, "Anexos");
        }
        return null;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * True only when the local parameter scannerCaptura is non-blank and not the literal "Sem
     * scanner". capturarImagem passes that same value to the scanner as the device name.
     */
    private boolean temScanner() {
        return (!Funcoes.textoVazio(ParametrosLocais.getParametro("scannerCaptura")) && !ParametrosLocais.getParametro("scannerCaptura").equals("Sem scanner"));

    }

    private void montaTela() {

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumn("").setCellRenderer(new ButtonRenderer());
        // The editor gets the code column index so that a button click can act on that row's image
        // code.
        table.getColumn("").setCellEditor(new ButtonEditor(this, table, COLUNA_CODIGO_IMAGEM));

        this.setResizable(false);
        this.getPanelBotoesEsquerda().setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getPanelBotoesEsquerda().add(buttonAdicionar);
        // Capturar is added to the panel only when a scanner is configured, but the button is
        // still wired to actionPerformed through the factory.
        if (temScanner()) {
            this.getPanelBotoesEsquerda().add(buttonCapturar);
        }
        this.getPanelCentral().setLayout(new BorderLayout());
        this.getPanelCentral().add(scroll, BorderLayout.CENTER);

        // Pinning both the minimum and maximum width to 0 hides the extension column while its
        // values stay in the model.
        table.getColumnModel().getColumn(COLUNA_OBJETO).setMaxWidth(0);
        table.getColumnModel().getColumn(COLUNA_OBJETO).setMinWidth(0);
        table.getTableHeader().getColumnModel().getColumn(COLUNA_OBJETO).setMaxWidth(0);
        table.getTableHeader().getColumnModel().getColumn(COLUNA_OBJETO).setMinWidth(0);

        this.setSize(new Dimension(600, 400));

        // Widths are given per model column in order; the trailing 0 matches the hidden column.
        modelo.setColumnSize(new int[]{0, 120, 90, 76, 35, 0}, table);
        table.setRowHeight(20);

        this.addWindowListener(new WindowAdapter() {

            // Selecting row 0 and focusing the table on open lets F2 or Delete act at once. With
            // an empty table, nothing is selected.
            public void windowOpened(WindowEvent e) {
                if (linhaSelecionadaTabela()) {
                    table.setRowSelectionInterval(0, 0);
                    ScreenUtil.requisitarFoco(table);
                }
            }
        });

        table.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {

                // Both keys act only on a selected row. A value of -1 means no row is selected,
                // and the handler then does nothing.
                int linha = table.getSelectedRow();
                if (linha >= 0) {

                    SelecionarImagemService serviceSelecionarImagem = new SelecionarImagemService();

                    if (pressionouTecla(e.getKeyCode(), KeyEvent.VK_F2)) {

                        // The edit dialog is prefilled with the row's current description and type
                        // label, and its results are read as soon as setVisible returns.
                        DescricaoImagem descricaoImagem = DescricaoImagem.novaInstancia(SelecionarImagem.this);
                        descricaoImagem.setDescricao(modelo.getValueAt(linha, COLUNA_DESCRICAO).toString());
                        descricaoImagem.setTipoOperacao(modelo.getValueAt(linha, COLUNA_TIPO).toString());
                        descricaoImagem.setVisible(true);
                        if (!descricaoImagem.getDescricao().isEmpty()) {
                            try {
                                // The database is updated before the row, so an SQLException
                                // leaves the table showing the old values. The update uses the
                                // filial and requisicao stored by the last load.
                                serviceSelecionarImagem.atualizarRequisicaoImagem(filial, requisicao, descricaoImagem.getDescricao(), descricaoImagem.getTipoOperacao(), modelo.getValueAt(linha, COLUNA_CODIGO_IMAGEM).toString());
                                modelo.setValueAt(descricaoImagem.getDescricao(), linha, COLUNA_DESCRICAO);
                                modelo.setValueAt(DescricaoImagem.getDescricaoOperacao(descricaoImagem.getTipoOperacao()), linha, COLUNA_TIPO);
                            } catch (SQLException e1) {
                                ErrorLogger.mostraMensagem(SelecionarImagem.this, "Não foi possível atualizar as informações da imagem.\n" + e1.getMessage(), e1.getStackTrace());
                            }
                        } else {
                            Funcoes.mensagem(SelecionarImagem.this, mensagemInformarDescricao, Funcoes.MENSAGEM_ERRO);
                        }

                    }

                    // A single key event carries one key code, so at most one of the F2 and Delete
                    // branches runs.
                    if (pressionouTecla(e.getKeyCode(), KeyEvent.VK_DELETE)) {

                        if (autorizaExclusao(linha)) {
                            // The code is read before the row is removed. The delete uses
                            // Variaveis.filialPadrao and the current tipo rather than the stored
                            // filial.
                            String codigo = modelo.getValueAt(linha, COLUNA_CODIGO_IMAGEM).toString();
                            try {
                                serviceSelecionarImagem.deletarImagens(Variaveis.filialPadrao, codigo, tipo);
                                // The row is removed only after the service call returns, so a
                                // failed delete keeps it on screen.
                                modelo.removeLine(linha);
                            } catch (Exception e1) {
                                ErrorLogger.mostraMensagem(SelecionarImagem.this, "Não foi possível remover a imagem \n" + e1.getMessage(), e1.getStackTrace());
                            }
                        }
                    }
                }
            }


        });
    }

    /**
     * With no screen type set, adding is allowed. Types 0 and 1 map to fixed access codes, the
     * audit window's identifier maps to its own module, and any other value is allowed. Because 0
     * and 1 are tested first, they take precedence if the audit identifier equals either of them.
     */
    private boolean podeAdicionar() {

        if (Funcoes.objectIsNull(tipoTela)) {
            return true;
        }

        if (tipoTela.intValue() == 0) {
            return Acesso.getAcesso(400100145L);
        } else if (tipoTela.intValue() == 1) {
            return Acesso.getAcesso(400300145L);
        } else if (tipoTela.intValue() == AuditoriaIPERGS.getCodigoIdentificadorJanela()) {
            return Acesso.getAcesso(AuditoriaIPERGS.getModuloAdicionarImagens());
        }

        return true;
    }

    /**
     * Follows podeAdicionar with the delete access codes: a null tipoTela or an unlisted value
     * allows deletion.
     */
    private boolean podeExcluir() {

        if (Funcoes.objectIsNull(tipoTela)) {
            return true;
        }

        if (tipoTela.intValue() == 0) {
            return Acesso.getAcesso(400100146L);
        } else if (tipoTela.intValue() == 1) {
            return Acesso.getAcesso(400300146L);
        } else if (tipoTela.intValue() == AuditoriaIPERGS.getCodigoIdentificadorJanela()) {
            return Acesso.getAcesso(AuditoriaIPERGS.getModuloExcluirImagens());
        }

        return true;
    }

    /**
     * Adicionar is gated by podeAdicionar, while Capturar calls the scanner directly. Any other
     * source goes to the base class handler and then to executaCommit.
     */
    public void actionPerformed(ActionEvent e) {

        if (botaoPressionado(e.getSource(), buttonAdicionar)) {
            if (podeAdicionar()) {
                adicionarImagem();
            }
        } else if (botaoPressionado(e.getSource(), buttonCapturar)) {
            capturarImagem();
        } else {
            super.actionPerformed(e);
            executaCommit();
        }
    }

    /**
     * Reads a chosen file and passes its bytes and extension to salvarImagem. A cancelled chooser
     * leaves imagem null, so contemImage fails and nothing happens.
     */
    private void adicionarImagem() {

        ImageIcon imagem = null;

        JFileChooser fc = ComponenteFactory.novoJFileChooser();
        fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem ou PDF", "bmp", "jpg", "jpeg", "gif", "png", "pdf"));

        if (imagemSelecionada(fc.showOpenDialog(this))) {

            // An ImageIcon object is created for any chosen path, PDFs included, so the null
            // checks below pass for PDFs as well.
            imagem = new ImageIcon(fc.getSelectedFile().getPath());
            double tamPDF = fc.getSelectedFile().length();

            // Any zero-byte file, image or PDF, is rejected before reading: a length of 0 gives 0
            // < 1, shows the error and returns.
            if (tamPDF < 1) {
                Funcoes.mensagem(this, "PDF Inválido", Funcoes.MENSAGEM_ERRO);
                return;
            }
        }

        if (this.contemImage(imagem)) {
            // The extension decides between copying the raw file bytes and re-encoding the image,
            // and it is also stored with the insert.
            String extensaoDoArquivo = evtevex.laboratorio.recepcao.SelecionarImagem.getFileExtension(fc.getSelectedFile().getPath());

            if (possuiImagem(imagem)) {

                // pdf: grava os bytes do arquivo como estão
                if (extensaoDoArquivo.equals("pdf") || imagem == null) {
                    FileInputStream inputStream = null;
                    try {
                        // cria stream para o arquivo pdf
                        inputStream = new FileInputStream(fc.getSelectedFile().getPath());
                        // available() estimates the bytes left, which for a freshly opened regular
                        // file is its size, and that sizes the buffer. A single read fills it, and
                        // nothing is saved when the read returns 0 or less.
                        int numberBytes = inputStream.available();
                        byte[] bytearray = new byte[numberBytes];
                        // faz a leitura dos bytes do arquivo
                        int count = inputStream.read(bytearray);
                        if (count > 0) {
                            this.salvarImagem(bytearray, extensaoDoArquivo);
                        }
                    } catch (IOException e) {
                        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                    } finally {
                        // Errors on close are swallowed, so they never replace the outcome already
                        // handled above.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    // Non-PDF files are re-encoded from the loaded image by
                    // ImagemUtils.imageToByte instead of being copied byte for byte.
                    this.salvarImagem(ImagemUtils.imageToByte(imagem.getImage()), extensaoDoArquivo);
                }
            }
        }
    }


    /**
     * Registers a listener on the scanner device, selects the device named by scannerCaptura and
     * starts acquisition. Each ACQUIRED event sends its image to salvarImagem, and any exception
     * from setup, select or acquire is shown rather than rethrown.
     */
    private void capturarImagem() {

        Scanner scanner = Scanner.getDevice();

        try {
            scanner.addListener(new ScannerListener() {

                public void update(ScannerIOMetadata.Type type, ScannerIOMetadata metadados) {
                    if (type.equals(ScannerIOMetadata.ACQUIRED)) {
                        BufferedImage bufferedImage = metadados.getImage();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            ImageIO.write(bufferedImage, "png", baos);
                            // Scanned images carry no extension, so both the insert and the reload
                            // after it receive null.
                            salvarImagem(ImagemUtils.imageToByte(bufferedImage), null);
                        } catch (IOException e) {
                            ErrorLogger.mostraMensagem(null, "Não foi possível converter a imagem importada", e.getStackTrace());
                        }
                    }
                }

            });

            scanner.select(ParametrosLocais.getParametro("scannerCaptura"));
            scanner.acquire();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível capturar imagem", e.getStackTrace());
        }
    }


    /**
     * Asks for a description, inserts the bytes after passing them through transformarBase64, then
     * reloads the table for the current owner.
     */
    private void salvarImagem(byte[] bytes, String extensaoArquivo) {
        // Null bytes stop here with the missing-description message, and no dialog opens.
        if (bytes == null) {
            Funcoes.mensagem(this, mensagemInformarDescricao, Funcoes.MENSAGEM_ERRO);
        } else {
            DescricaoImagem descricaoImagem = DescricaoImagem.novaInstancia(SelecionarImagem.this);

            // For the audit window, the operation type is preset from code "A" before the dialog
            // is shown.
            if (tipoTela != null && tipoTela.intValue() == AuditoriaIPERGS.getCodigoIdentificadorJanela())
                descricaoImagem.setTipoOperacao(DescricaoImagem.getDescricaoOperacao("A"));

            descricaoImagem.setVisible(true);
            // A null or blank description cancels the insert with an error message, and nothing is
            // written.
            if (!Funcoes.textoVazio(descricaoImagem.getDescricao())) {
                try {
                    SelecionarImagemService serviceSelecionarImagem = new SelecionarImagemService();
                    // The description is passed twice and the requisition code is sent whatever
                    // tipo is. The filial comes from Variaveis.filialPadrao and the user from
                    // Variaveis.login.
                    serviceSelecionarImagem.inserirImagens(Variaveis.filialPadrao, Variaveis.login, descricaoImagem.getDescricao(), descricaoImagem.getTipoOperacao(),
                            requisicao, descricaoImagem.getDescricao(), evtevex.laboratorio.recepcao.SelecionarImagem.transformarBase64(bytes), tipo, extensaoArquivo);
                    // The reload uses the stored filial and owner. If setRequisicao or setPaciente
                    // was never called, parametrosVazio makes it return at once and the new row is
                    // not shown.
                    if (tipo == SelecionarImagemService.TIPO_IMAGEM_REQUISICAO) {
                        setRequisicao(filial, requisicao, extensaoArquivo);
                    } else {
                        setPaciente(filial, paciente);
                    }

                } catch (SQLException e) {
                    // Pending SQL is undone with anulaSQL; an error from that call is swallowed so
                    // the insert failure is still reported.
                    try {
                        Conexao.anulaSQL();
                    } catch (Exception e1) {
                    }
                    ErrorLogger.mostraMensagem(this, "Não foi possível adicionar a imagem", e.getStackTrace(), "SelecionarImagem (173)");
                }
            } else {
                Funcoes.mensagem(this, mensagemInformarDescricao, Funcoes.MENSAGEM_ERRO);
            }
        }
    }

    /**
     * Runs after the base class has handled the closing button: getOK() true calls
     * Conexao.arquivaSQL, false calls Conexao.anulaSQL, and an SQLException from either is shown
     * to the user.
     */
    public void executaCommit() {
        try {
            if (getOK()) {
                Conexao.arquivaSQL();
            } else {
                Conexao.anulaSQL();
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível processar as informações na base de dados.", e.getStackTrace(), "SelecionarImagem (173)");
        }
    }

    /**
     * Stores filial and paciente, clears the table and fills it from the service; a null argument
     * leaves both state and table untouched. Integer.valueOf runs outside the try, so a
     * non-numeric filial throws NumberFormatException to the caller.
     */
    public void setPaciente(String filial, String paciente) {

        if (parametrosVazio(filial, paciente)) return;

        this.filial = filial;
        this.paciente = paciente;
        modelo.clear();
        PacienteImagensVO pacienteImagensVO = new PacienteImagensVO();
        pacienteImagensVO.setFilial(new FilialVOAux(Integer.valueOf(filial)));
        pacienteImagensVO.setPacienteVO(new PacienteVO());
        SelecionarImagemService serviceSelecionarImagem = new SelecionarImagemService();
        try {
            List<PacienteImagensVO> listaPacienteImagem = serviceSelecionarImagem.setPaciente(pacienteImagensVO);
            for (PacienteImagensVO pacienteImagens : listaPacienteImagem) {
                modelo.addLine(new String[]{pacienteImagens.getPimDescricao(), pacienteImagens.getPimDataHora(),
                        pacienteImagens.getUsuarioVO().getCodigo(), pacienteImagens.getPimCodigo()});
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar imagens do paciente", e.getStackTrace());
        }
    }

    /**
     * Works like setPaciente for a requisition. filial and requisicao must both be non-null and
     * numeric, because both are parsed before the try, and the extension is copied into the query
     * object.
     */
    public void setRequisicao(String filial, String requisicao, String extensaoArquivo) {

        if (parametrosVazio(filial, requisicao)) return;

        this.filial = filial;
        this.requisicao = requisicao;
        modelo.clear();
        RequisicaoImagensVO requisicaoImagensVO = new RequisicaoImagensVO();
        requisicaoImagensVO.setFilial(new FilialVOAux(Integer.valueOf(filial)));
        requisicaoImagensVO.setExtensaoDoArquivo(extensaoArquivo);
        RequisicaoVO requisicaoVO = new RequisicaoVO();
        requisicaoVO.setCodigo(Integer.valueOf(requisicao));
        requisicaoImagensVO.setRequisicaoVO(requisicaoVO);

        try {
            SelecionarImagemService serviceSelecionarImagem = new SelecionarImagemService();
            List<RequisicaoImagensVO> listaRequisicao = serviceSelecionarImagem.setRequisicao(requisicaoImagensVO);
            for (RequisicaoImagensVO requisicaoImagens : listaRequisicao) {
                // Each result becomes a six-value row: the type code turned into its label, the
                // image code in the button column, and the extension in the hidden column.
                modelo.addLine(new String[]{requisicaoImagens.getRimDescricao(), requisicaoImagens.getRimDataHora(),
                        requisicaoImagens.getUsuarioVO().getCodigo(), DescricaoImagem.getDescricaoOperacao(requisicaoImagens.getRimTipo()), requisicaoImagens.getRimCodigo(),
                        requisicaoImagens.getExtensaoDoArquivo()});
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar imagens da requisição \n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * True when the table has at least one row, whether or not a row is selected.
     */
    private boolean linhaSelecionadaTabela() {
        return table.getRowCount() > 0;
    }

    private boolean possuiScannerConfigurado() {
        return !Funcoes.textoVazio(ParametrosLocais.getParametro("scannerCaptura")) && !ParametrosLocais.getParametro("scannerCaptura").equals("Sem scanner");
    }

    private boolean pressionouTecla(int keyCode, int tecla) {
        return keyCode == tecla;
    }

    /**
     * linha is unboxed for the comparison; the Delete handler has already checked that it is at
     * least 0.
     */
    private boolean autorizaExclusao(Integer linha) {
        // Checks run in this order and stop at the first false, so the confirmation dialog only
        // appears when access is granted and a row is selected.
        return (podeExcluir() && linha > -1 && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION);
    }

    /**
     * Only null counts as empty, so a blank string passes and then fails in Integer.valueOf.
     */
    private boolean parametrosVazio(String filial, String parametro) {
        return (filial == null || parametro == null);
    }

    private boolean possuiImagem(ImageIcon imagem) {
        return imagem != null;
    }

    private boolean imagemSelecionada(int resultado) {
        return (resultado == JFileChooser.APPROVE_OPTION);
    }

    /**
     * Compares by reference, which is enough to tell the two buttons' events apart.
     */
    private boolean botaoPressionado(Object source, JButton botao) {
        return source == botao;
    }

    /**
     * Performs the same null test as possuiImagem; adicionarImagem calls both in turn.
     */
    private boolean contemImage(ImageIcon imagem) {
        return (imagem != null);
    }
}
