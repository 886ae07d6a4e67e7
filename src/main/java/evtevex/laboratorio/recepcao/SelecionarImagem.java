/*
 * Dialog that lists file or scanner attachments, images or PDFs, for either a lab requisition or a
 * patient, and lets the user add them, re-describe them with F2 and delete them with Delete. In
 * requisition mode nothing is written here: attachments live as RequisicaoImagensVO objects in
 * three lists, with flagSalvar marking pending changes, and the caller reads the reconciled lists
 * through the getters after the dialog closes. In any other mode inserts and deletes go straight
 * to the pacienteimagens table. Each grid row keeps its VO in a hidden last column, which the key
 * handlers read back. setTipo must be called before the user acts, because add and delete branch
 * on it at that moment.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.estoque.util.ButtonRenderer;
import evtevex.laboratorio.recepcao.selecionarimagem.DescricaoImagem;
import evtevex.model.vo.recepcao.RequisicaoImagensVO;
import evtevex.service.recepcao.RequisicaoImagensService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

import uk.co.mmscomputing.device.scanner.Scanner;
import uk.co.mmscomputing.device.scanner.ScannerIOMetadata;
import uk.co.mmscomputing.device.scanner.ScannerListener;

public class SelecionarImagem extends AbstractDialogoOKCancelar {

    /**
     * Only TIPO_IMAGEM_REQUISICAO is tested for the in-memory path; any other value of tipo takes
     * the direct database path.
     */
    public static int TIPO_IMAGEM_PACIENTE = 1;
    public static int TIPO_IMAGEM_REQUISICAO = 2;

    /**
     * Indexes into the six grid columns; the date and user columns have no constant. COLUNA_BOTAO
     * holds the attachment code drawn as a button, and COLUNA_OBJETO holds the row's VO at zero
     * width.
     */
    public static int COLUNA_DESCRICAO = 0;
    public static int COLUNA_TIPO = 3;
    public static int COLUNA_BOTAO = 4;
    public static int COLUNA_OBJETO = 5;

    private String mensagemInformarDescricao = "A descrição do anexo deve ser informada";
    /**
     * Makes verificarRegistrosParaRetorno run once, on the first call to either list getter, so
     * both getters see the same reconciled state.
     */
    private boolean isVerficouRegistros = false;

    private int tipo = TIPO_IMAGEM_REQUISICAO;
    private String filial;
    private String requisicao;
    private String paciente;

    /**
     * Attachments currently shown in requisition mode; setRequisicao and
     * setListaRequisicoesImagens replace this list object, and the caller receives it back.
     */
    private List<RequisicaoImagensVO> listaRequisicoesImagens = new ArrayList<>();
    /**
     * Entries removed with Delete in requisition mode, flagged until reconciliation decides
     * whether they stay removed.
     */
    private List<RequisicaoImagensVO> listaRequisicoesImagensExcluidos = new ArrayList<>();
    /**
     * Entries created in this dialog session; on cancel, reconciliation uses this list to drop
     * them instead of returning them.
     */
    private List<RequisicaoImagensVO> listaRequisicoesImagensNovas = new ArrayList<>();

    /**
     * The two columns with an empty header are the button and object columns; getColumn("")
     * resolves to the first of them, column 4.
     */
    private ModeloGridTable modelo = new ModeloGridTable(
            new String[] { "Descrição", "Data", "Usuário", "Tipo", "", ""});
    /**
     * The button column reports JButton so ButtonRenderer and ButtonEditor handle it. It is the
     * only editable column so clicks reach the editor; descriptions change only through F2.
     */
    private JTable table = new JTable(modelo) {
        @Override
        public Class<?> getColumnClass(int column) {
            if (isColunaBotao(column)) {
                return JButton.class;
            }
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            if (isColunaBotao(column))
                return true;
            else
                return false;
        }
    };

    private JScrollPane scroll = new JScrollPane(table);

    private JButton buttonAdicionar = ComponenteFactory.novoJButton(
        "Adicionar", 'A', this);

    private JButton buttonCapturar = ComponenteFactory.novoJButton("Capturar",
            'p', this);

    /**
     * The superclass builds the dialog panels, so montaTela must run after super and before
     * positioning.
     */
    public SelecionarImagem(java.awt.Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
        setLocationRelativeTo(pai);
    }

    public SelecionarImagem(java.awt.Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
        setLocationRelativeTo(pai);
    }

    /**
     * Returns null when the parent is neither a Dialog nor a Frame, including a null parent, so
     * callers must check the result.
     */
    public static SelecionarImagem novaInstancia(Object pai) {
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
     * Builds the grid and buttons and installs the F2 and Delete handlers; it runs once, from the
     * constructors.
     */
    private void montaTela() {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);

        // Renderer and editor go on column 4, the first column whose identifier is the empty
        // header.
        table.getColumn("").setCellRenderer(new ButtonRenderer());
        table.getColumn("").setCellEditor(new ButtonEditor(this, table));

        setResizable(false);
        getPanelBotoesEsquerda().setLayout(new FlowLayout(FlowLayout.RIGHT));
        getPanelBotoesEsquerda().add(buttonAdicionar);
        // The capture button exists only when a scanner is configured, so capturarImagem is
        // reachable only then.
        if (temScanner()) {
            getPanelBotoesEsquerda().add(buttonCapturar);
        }

        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(scroll, BorderLayout.CENTER);

        // Zero min and max width hide the VO column while keeping it in the model for getValueAt.
        table.getColumnModel().getColumn(COLUNA_OBJETO).setMaxWidth(0);
        table.getColumnModel().getColumn(COLUNA_OBJETO).setMinWidth(0);
        table.getTableHeader().getColumnModel().getColumn(COLUNA_OBJETO).setMaxWidth(0);
        table.getTableHeader().getColumnModel().getColumn(COLUNA_OBJETO).setMinWidth(0);

        setSize(new Dimension(600, 400));
        // Widths are given in header order, one per column, with the object column again at 0.
        modelo.setColumnSize(new int[] {0, 120, 90, 76, 35, 0}, table);
        table.setRowHeight(20);

        // Selecting the first row on open lets F2 and Delete work without a click first.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (table.getRowCount() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    ScreenUtil.requisitarFoco(table);
                }
            }
        });

        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both keys act only on a selected row; -1 means nothing is selected and the key
                // is ignored.
                int linha = table.getSelectedRow();
                if (linha >= 0) {
                    if (e.getKeyCode() == KeyEvent.VK_F2) {
                        // The VO is read from the hidden column, not rebuilt from the visible
                        // cells.
                        RequisicaoImagensVO requisicaoImagensVO =
                                (RequisicaoImagensVO) modelo.getValueAt(linha, COLUNA_OBJETO);

                        DescricaoImagem descricaoImagem = DescricaoImagem.novaInstancia(SelecionarImagem.this);
                        descricaoImagem.setDescricao(requisicaoImagensVO.getDescricaoRequisicaoImagens());
                        descricaoImagem.setTipoOperacao(
                                DescricaoImagem.getDescricaoOperacao(requisicaoImagensVO.getTipoOperacao()));
                        descricaoImagem.setVisible(true);

                        // A non-empty description goes into the *Edicao fields rather than the
                        // real ones, so a cancel can discard it. Removing and re-adding moves the
                        // VO to the end of the list. Only memory and the grid change; no SQL runs
                        // on this path in either mode.
                        if(!(descricaoImagem.getDescricao().isEmpty()))
                        {
                            listaRequisicoesImagens.remove(requisicaoImagensVO);
                            requisicaoImagensVO.setDescricaoRequisicaoImagensEdicao(descricaoImagem.getDescricao());
                            requisicaoImagensVO.setTipoOperacaoEdicao(descricaoImagem.getTipoOperacao());
                            requisicaoImagensVO.setFlagSalvar(true);
                            listaRequisicoesImagens.add(requisicaoImagensVO);

                            modelo.setValueAt(descricaoImagem.getDescricao(), linha, COLUNA_DESCRICAO);
                            modelo.setValueAt(DescricaoImagem.getDescricaoOperacao(descricaoImagem.getTipoOperacao()),
                                    linha, COLUNA_TIPO);
                        }
                        else
                        {
                            Funcoes.mensagem(SelecionarImagem.this,mensagemInformarDescricao,
                                    Funcoes.MENSAGEM_ERRO);
                        }
                    }

                    // Delete needs a selected row and a Yes answer to the confirmation prompt.
                    if ((e.getKeyCode() == KeyEvent.VK_DELETE)
                            && linhaSelecionada(linha) && autorizaExclusão()) {

                        RequisicaoImagensVO codigo =
                                (RequisicaoImagensVO) modelo.getValueAt(linha, COLUNA_OBJETO);

                        // The statement is taken even in requisition mode, where it goes unused,
                        // and the finally block always closes it.
                        Statement st = Conexao.getStatement();
                        try {
                            StringBuilder buf = new StringBuilder();

                            // Requisition mode matches the VO by code string, flags it and moves
                            // it to the excluded list. The break stops the for-each right after
                            // the list is modified, so iteration never continues over the changed
                            // list.
                            if(isRequisicao())
                            {
                                for (RequisicaoImagensVO requisicaoImagensVO
                                        : listaRequisicoesImagens) {
                                    if(requisicaoImagensVO.getCodigoRequisicaoImagens()
                                            .equals(codigo.getCodigoRequisicaoImagens()))
                                    {
                                        requisicaoImagensVO.setFlagSalvar(true);
                                        listaRequisicoesImagens.remove(requisicaoImagensVO);
                                        listaRequisicoesImagensExcluidos.add(requisicaoImagensVO);
                                        break;
                                    }
                                }
                            }
                            else {
                                // Other modes delete the row at once, filtered by
                                // Variaveis.filialPadrao and the attachment code, then call
                                // Conexao.arquivaSQL.
                                buf.append("delete from pacienteimagens ");
                                buf.append("where fil_codigo = ")
                                        .append(Variaveis.filialPadrao);
                                buf.append("  and pim_codigo = ").append(codigo.getCodigoRequisicaoImagens());

                                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
                                Conexao.arquivaSQL();
                            }
                            // The grid row is removed only when no exception was thrown, so a
                            // failed delete leaves the row visible.
                            modelo.removeLine(linha);
                        } catch (Exception e2) {
                            // Any exception from Conexao.anulaSQL is swallowed so the original
                            // failure is the one shown.
                            try {
                                Conexao.anulaSQL();
                            } catch (Exception e1) {

                            }

                            ErrorLogger.mostraMensagem(SelecionarImagem.this,
                                    "Não foi possível remover a imagem", e2.getStackTrace());
                        } finally {
                            Conexao.fecharStatement(st);
                        }
                    }
                }
            }
        });
    }

    /**
     * True only when the scannerCaptura parameter is non-empty and not the literal "Sem scanner".
     * capturarImagem passes that same value to Scanner.select.
     */
    private boolean temScanner() {
        return !Funcoes.textoVazio(ParametrosLocais
                .getParametro("scannerCaptura"))
                && !ParametrosLocais.getParametro("scannerCaptura")
                        .equals("Sem scanner");
    }

    /**
     * Verifica se a exclusão foi autorizada
     *
     * @return se confirmou a exclusão ou não
     */
    private boolean autorizaExclusão() {
        // Only an explicit Yes confirms the deletion; No or closing the prompt returns false.
        return Funcoes.mensagem(this,
                "Deseja excluir o registro selecionado?",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
    }

    private boolean linhaSelecionada(int linha) {
        return (linha > -1);
    }

    /**
     * Add and capture are handled here; every other source, such as OK and Cancel, goes to the
     * superclass.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (botaoPressionado(e, buttonAdicionar)) {
            adicionarImagem();
        } else if (botaoPressionado(e, buttonCapturar)) {
            capturarImagem();
        } else {
            super.actionPerformed(e);
        }
    }

    private boolean botaoPressionado(ActionEvent e, JButton button) {
        return e.getSource() ==  button;
    }

    /**
     * Opens a chooser filtered to bmp, jpg, jpeg, gif, png and pdf, and then either re-encodes the
     * image or reads the PDF bytes before passing them to salvarArquivos.
     */
    private void adicionarImagem() {
        ImageIcon imagem = null;
        JFileChooser fc = ComponenteFactory.novoJFileChooser();

        fc.setFileFilter(ComponenteFactory.novoFileFilter(
            "Arquivo de imagem ou PDF", "bmp", "jpg", "jpeg", "gif", "png", "pdf"));

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            imagem = new ImageIcon(fc.getSelectedFile().getPath());
            // A zero-byte file of any type is rejected before anything else; the message names PDF
            // even for image files.
            double tamPDF = (double) fc.getSelectedFile().length();
            if (tamPDF < 1) {
                Funcoes.mensagem(this, "PDF Inválido", Funcoes.MENSAGEM_ERRO);
                return;
            }

            // The extension comes from the path, so for "C:\\docs\\exame.final.PDF" it is "PDF",
            // which the case-insensitive check below still treats as a PDF.
            String extensaoDoArquivo =
                    getFileExtension(fc.getSelectedFile().getPath());

            if (possuiImagem(imagem)) {
                // The check ignores case, so "pdf" in any case takes the raw byte path.
                // Other files are re-encoded from the decoded ImageIcon.
                if(!extensaoDoArquivo.equalsIgnoreCase("pdf")) {
                    salvarArquivos(ImagemUtils.imageToByte(imagem.getImage()), extensaoDoArquivo);
                } else {
                    FileInputStream inputStream = null;
                    byte[] bytearray = null;
                    try {
                        inputStream = new FileInputStream(
                                fc.getSelectedFile().getPath());
                        // The buffer is sized by available() and filled by a single read. The
                        // bytes are saved only if that read returned at least one byte; an
                        // IOException is printed and nothing is saved.
                        int numberBytes = inputStream.available();
                        bytearray = new byte[numberBytes];
                        int count = inputStream.read(bytearray);
                        if(count > 0) {
                            salvarArquivos(bytearray, extensaoDoArquivo);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, with no dot included: "laudo.v2.png" gives "png", while
     * "laudo" and "laudo." both give "".
     */
    public static String getFileExtension(String filename) {
        if (filename.contains(".")) {
            return filename.substring(filename.lastIndexOf(".") + 1);
        } else {
            return "";
        }
    }

    private boolean possuiImagem(ImageIcon imagem) {
        return (imagem != null);
    }

    /**
     * Registers a listener, selects the configured device and starts acquisition. Each ACQUIRED
     * event hands its image to salvarArquivos with a null extension. Other event types are
     * ignored, and failures in setup or acquisition are reported in a message box.
     */
    private void capturarImagem(){
        Scanner scanner = Scanner.getDevice();

        try {
            scanner.addListener(new ScannerListener() {

                @Override
                public void update(ScannerIOMetadata.Type type,
                        ScannerIOMetadata siom) {
                    if (type.equals(ScannerIOMetadata.ACQUIRED)) {
                        BufferedImage bufferedImage = siom.getImage();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        try {
                            // An IOException here reports the error and skips salvarArquivos, so
                            // that scanned page is not stored.
                            ImageIO.write(bufferedImage, "png", baos);
                            salvarArquivos(ImagemUtils.imageToByte(bufferedImage), null);
                        } catch (IOException e) {
                            ErrorLogger.mostraMensagem(null, "Não foi possível converter a imagem importada", e.getStackTrace());
                            e.printStackTrace();
                        }
                    }
                }
            });

            scanner.select(ParametrosLocais.getParametro("scannerCaptura"));
            scanner.acquire();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível capturar imagem", e.getStackTrace());
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void salvarArquivos(byte[] byt, String extensaoDoArquivo) {
        if(byt != null) {
            DescricaoImagem descricaoImagem = DescricaoImagem.novaInstancia(this);
            descricaoImagem.setVisible(true);

            if(!Funcoes.textoVazio(descricaoImagem.getDescricao())) {
                if(tipo == TIPO_IMAGEM_REQUISICAO) {
                    // The new code is the highest code in the button column plus one, or 1 for an
                    // empty grid. Codes 3, 1, 5 give 1→4 (1≤3), then no change (4>1), then 6
                    // (4≤5), so the result is 6 whatever the row order. A null cell counts as 0
                    // and never updates the code, since the candidate is at least 1. A non-numeric
                    // code throws NumberFormatException.
                    Integer codigoImagem = 1;
                    if (tabelaPreenchida()) {
                        for (int i = 0; i < modelo.getRowCount(); i++) {
                            Integer imagemModelo = 0;
                            if (modelo.getValueAt(i, COLUNA_BOTAO) != null) {
                                imagemModelo = Integer.valueOf(modelo.getValueAt(i, COLUNA_BOTAO).toString());
                            }
                            if (maiorNumero(codigoImagem, imagemModelo)) {
                                codigoImagem = Integer.valueOf(modelo.getValueAt(i, COLUNA_BOTAO).toString()) + 1;
                            }
                        }
                    }
                    // New entries carry the image as Base64 and are flagged. They go into both the
                    // session list and the main list, so reconciliation keeps them on OK and drops
                    // them on cancel.
                    RequisicaoImagensVO requisicaoImagens = new RequisicaoImagensVO();
                    requisicaoImagens.setCodigoRequisicaoImagens(codigoImagem.toString());
                    requisicaoImagens.setCodigoFilial(filial);
                    requisicaoImagens.setCodigoUsuario(Variaveis.login);
                    requisicaoImagens.setDataHora(new Date());
                    requisicaoImagens.setDescricaoRequisicaoImagens(descricaoImagem.getDescricao());
                    requisicaoImagens.setTipoOperacao(descricaoImagem.getTipoOperacao());
                    requisicaoImagens.setImagem(transformarBase64(byt));
                    requisicaoImagens.setExtensao(extensaoDoArquivo);
                    requisicaoImagens.setFlagSalvar(true);

                    listaRequisicoesImagensNovas.add(requisicaoImagens);
                    listaRequisicoesImagens.add(requisicaoImagens);
                    // The row's values follow column order: description, formatted date, user,
                    // operation text, code in the button column and the VO in the hidden column.
                    modelo.addLine(new Object[] {
                            requisicaoImagens.getDescricaoRequisicaoImagens(),
                            Funcoes.formataData(
                                    "dd/MM/yyyy kk:mm", requisicaoImagens.getDataHora()),
                            requisicaoImagens.getCodigoUsuario(),
                            DescricaoImagem.getDescricaoOperacao(requisicaoImagens.getTipoOperacao()),
                            requisicaoImagens.getCodigoRequisicaoImagens(), requisicaoImagens});
                } else {
                    // Non-requisition mode inserts the record at once, with branch and patient
                    // codes normalized by codigoNumerico and text values escaped by
                    // StringUtil.textoDBEscape.
                    Statement st = Conexao.getStatement();
                    StringBuilder buf = new StringBuilder();

                    buf.append("insert into pacienteimagens(fil_codigo, pac_codigo, pim_descricao, pim_datahora, usr_codigo, pim_imagem) values (");
                    buf.append(codigoNumerico(filial)).append(", ");
                    buf.append(codigoNumerico(paciente)).append(", ");
                    buf.append(StringUtil.textoDBEscape(descricaoImagem.getDescricao())).append(", ");
                    // The timestamp is written as a quoted month-first literal, for example
                    // '03-07-2024 14:05:09', unlike the day-first format the grid displays.
                    buf.append("'").append(Funcoes.formataData("MM-dd-yyyy HH:mm:ss", new Date())).append("', ");
                    buf.append(StringUtil.textoDBEscape(Variaveis.login)).append(", ");
                    buf.append(StringUtil.textoDBEscape(transformarBase64(byt))).append(")");

                    try {
                        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
                        Conexao.arquivaSQL();

                        // After a successful insert the grid is reloaded from the database, but
                        // only in patient mode; other non-requisition values skip the reload.
                        if (tipo == TIPO_IMAGEM_PACIENTE) {
                            setPaciente(filial, paciente);
                        }
                    } catch (SQLException e) {
                        // A rollback failure is ignored so the insert error is the one reported.
                        try {
                            Conexao.anulaSQL();
                        } catch (Exception e1) {
                        }

                        ErrorLogger.mostraMensagem(
                                this,
                                "Não foi possível adicionar a imagem",
                                e.getStackTrace(), "SelecionarImagem (173)");
                    }
                }
            } else {
                Funcoes.mensagem(this, mensagemInformarDescricao, Funcoes.MENSAGEM_ERRO);
            }
        }
    }

    /**
     * Encodes the raw bytes with Commons Codec Base64 into the string form stored in the VO or
     * inserted into the table.
     */
    public static String transformarBase64(byte[] bt) {
        return new Base64().encodeAsString(bt);
    }

    /**
     * Null stays null, which StringBuilder appends as the text "null". Otherwise the value is
     * trimmed and parsed, so " 007 " becomes "7" and non-numeric text throws
     * NumberFormatException.
     */
    private static String codigoNumerico(String valor) {
        if (valor == null) {
            return null;
        }
        return String.valueOf(Long.parseLong(valor.trim()));
    }

    private boolean tabelaPreenchida() {
        return (modelo.getRowCount() > 0);
    }

    /**
     * True when the candidate code is not above the row's code, meaning the candidate must move
     * past that row's code.
     */
    private boolean maiorNumero(Integer codigoImagem, Integer codigoTabela) {
        return (codigoImagem <= codigoTabela);
    }

    /**
     * Does nothing unless both arguments are non-null. Each row here gets a VO with the image code.
     */
    public void setPaciente(String filial, String paciente) {
        // Clears the grid and rebuilds it from pacienteimagens, ordered by description, leaving
        // the operation-type column blank. listaRequisicoesImagens is not touched, and any error
        // is shown while the statement is still closed.
        if ((filial != null) && (paciente != null)) {
            this.filial = filial;
            this.paciente = paciente;
            modelo.clear();

            StringBuilder buf = new StringBuilder();

            Statement st = Conexao.getStatement();
            try {
                buf.append(
                        "select pim_codigo, pim_descricao, pim_datahora, usr_codigo ");
                buf.append("from pacienteimagens ");
                buf.append("where fil_codigo = ").append(codigoNumerico(filial));
                buf.append("  and pac_codigo = ").append(codigoNumerico(paciente));
                buf.append(" order by pim_descricao ");

                ResultSet rs = Conexao.executeQuery(st, buf);

                while (rs.next()) {
                    RequisicaoImagensVO requisicaoImagensVO = new RequisicaoImagensVO();
                    requisicaoImagensVO.setCodigoRequisicaoImagens(rs.getString("pim_codigo"));
                    requisicaoImagensVO.setDescricaoRequisicaoImagens(rs.getString("pim_descricao"));
                    modelo.addLine(new Object[] {rs.getString("pim_descricao"),
                            Funcoes.formataData("dd/MM/yyyy kk:mm",
                                    rs.getTimestamp("pim_datahora")),
                            rs.getString("usr_codigo"),
                            "",
                            rs.getString("pim_codigo"), requisicaoImagensVO});
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this,
                        "Não foi possível buscar imagens do paciente",
                        e.getStackTrace());
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * The branch is stored whenever it is non-null, even with an empty requisition, so new
     * attachments still get a branch code. Loading happens only with a requisition. It replaces
     * the main list with the service result but leaves the session and excluded lists as they are.
     */
    public void setRequisicao(String filial, String requisicao) {
        if ((filial != null))
            this.filial = filial;

        if ((filial != null) && (!Funcoes.textoVazio(requisicao))) {
            this.requisicao = requisicao;
            modelo.clear();

            RequisicaoImagensVO requisicaoImagem = new RequisicaoImagensVO();
            requisicaoImagem.setCodigoFilial(filial);
            requisicaoImagem.setCodigoRequisicao(requisicao);
            try {
                RequisicaoImagensService service = new RequisicaoImagensService();
                listaRequisicoesImagens = service.buscaRequisicaoImagens(requisicaoImagem);

                for (RequisicaoImagensVO requisicaoImagensVO : listaRequisicoesImagens) {
                    modelo.addLine(new Object[] {
                        requisicaoImagensVO.getDescricaoRequisicaoImagens(),
                        Funcoes.formataData(
                            "dd/MM/yyyy kk:mm", requisicaoImagensVO.getDataHora()),
                        requisicaoImagensVO.getCodigoUsuario(),
                        DescricaoImagem.getDescricaoOperacao(requisicaoImagensVO.getTipoOperacao()),
                        requisicaoImagensVO.getCodigoRequisicaoImagens(), requisicaoImagensVO});
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this,
                        "Não foi possível buscar imagens da requisição",
                        e.getStackTrace());
            }
        }
    }

    /**
     * Indica se é a coluna do botão.
     *
     * @param column
     *            Coluna a ser analisada
     *
     * @return <code>boolean</code>
     */
    private boolean isColunaBotao(int column) {
        return (COLUNA_BOTAO == column);
    }


    /**
     * Identifica se as imagens são de requisição ou pacientes.
     *
     * @return <code>boolean</code>
     *            Retorno se é de requisição ou paciente.
     */
    private boolean isRequisicao() {
        return (tipo == TIPO_IMAGEM_REQUISICAO);
    }

    /**
     * The first call reconciles using getOK, so it should happen after the dialog closes; later
     * calls return the list as it already stands.
     */
    public List<RequisicaoImagensVO> getListaRequisicoesImagens() {
        if(!isVerficouRegistros)
        {
            isVerficouRegistros = true;
            verificarRegistrosParaRetorno();
        }

        return listaRequisicoesImagens;
    }

    /**
     * Rows are appended without clearing the grid, and the list object itself is kept, so later
     * edits act on the caller's list. A fresh ButtonEditor is then installed on column 4.
     */
    public void setListaRequisicoesImagens(
        List<RequisicaoImagensVO> listaRequisicoesImagens) {
        this.listaRequisicoesImagens = listaRequisicoesImagens;

        for (RequisicaoImagensVO requisicaoImagensVO : listaRequisicoesImagens) {
            modelo.addLine(new Object[] {
                requisicaoImagensVO.getDescricaoRequisicaoImagens(),
                Funcoes.formataData(
                    "dd/MM/yyyy kk:mm", requisicaoImagensVO.getDataHora()),
                requisicaoImagensVO.getCodigoUsuario(),
                DescricaoImagem.getDescricaoOperacao(requisicaoImagensVO.getTipoOperacao()),
                requisicaoImagensVO.getCodigoRequisicaoImagens(), requisicaoImagensVO });
        }

        table.getColumn("").setCellEditor(new ButtonEditor(this, table));
    }

    /**
     * Shares the once-only flag with the other getter, so whichever is called first performs the
     * reconciliation for both.
     */
    public List<RequisicaoImagensVO> getListaRequisicoesImagensExcluidos() {
        if(!isVerficouRegistros)
        {
            isVerficouRegistros = true;
            verificarRegistrosParaRetorno();
        }

        return listaRequisicoesImagensExcluidos;
    }

    public void setListaRequisicoesImagensExcluidos(List<RequisicaoImagensVO> listaRequisicoesImagensExcluidos) {
        this.listaRequisicoesImagensExcluidos = listaRequisicoesImagensExcluidos;
    }

    /**
     * Reconciles both lists with the dialog result, looping over a copy so the original lists can
     * be changed inside the loop. Flagged entries in the excluded list stay there on OK; on cancel
     * their flag is cleared and they go back to the main list. Flagged entries in the main list
     * are removed first. On OK they return unflagged, with any pending F2 edit copied into the
     * real description and operation type. On cancel entries added in this dialog are not added
     * back; the others return unflagged.
     */
    private void verificarRegistrosParaRetorno()
    {
        // The excluded pass runs before the main-list pass. Entries returned to the main list on
        // cancel are therefore already unflagged and are not handled a second time.
        List<RequisicaoImagensVO> listaRequisicoesImagensAux = new ArrayList<>();
        listaRequisicoesImagensAux.addAll(listaRequisicoesImagensExcluidos);
        for (RequisicaoImagensVO requisicaoImagensVO : listaRequisicoesImagensAux)
        {
            if(requisicaoImagensVO.isFlagSalvar())
            {
                listaRequisicoesImagensExcluidos.remove(requisicaoImagensVO);
                // getOK reflects how the dialog was closed, so this pass gives different results
                // for OK and cancel.
                if(getOK())
                {
                    listaRequisicoesImagensExcluidos.add(requisicaoImagensVO);
                }
                else
                {
                    requisicaoImagensVO.setFlagSalvar(false);
                    listaRequisicoesImagens.add(requisicaoImagensVO);
                }
            }
        }

        listaRequisicoesImagensAux.clear();
        listaRequisicoesImagensAux.addAll(listaRequisicoesImagens);
        // Example: A edited with F2, B added in this session, C untouched. On OK, A takes its
        // edited description and type, B is unflagged, both move to the end, and C stays. On
        // cancel, A keeps its old description, B is dropped and C stays.
        for (RequisicaoImagensVO requisicaoImagensVO : listaRequisicoesImagensAux)
        {
            if(requisicaoImagensVO.isFlagSalvar())
            {
                listaRequisicoesImagens.remove(requisicaoImagensVO);
                if(getOK())
                {
                    requisicaoImagensVO.setFlagSalvar(false);
                    // Only entries edited with F2 have a description in the edit field; added or
                    // deleted entries keep their own description and type.
                    if(!Funcoes.objectIsNull(requisicaoImagensVO.getDescricaoRequisicaoImagensEdicao()))
                    {
                        requisicaoImagensVO.setDescricaoRequisicaoImagens(
                                requisicaoImagensVO.getDescricaoRequisicaoImagensEdicao());
                        requisicaoImagensVO.setTipoOperacao(
                                requisicaoImagensVO.getTipoOperacaoEdicao());
                    }

                    listaRequisicoesImagens.add(requisicaoImagensVO);
                }
                else if(!listaRequisicoesImagensNovas.contains(requisicaoImagensVO))
                {
                    requisicaoImagensVO.setFlagSalvar(false);
                    listaRequisicoesImagens.add(requisicaoImagensVO);
                }
            }
        }
    }
}
