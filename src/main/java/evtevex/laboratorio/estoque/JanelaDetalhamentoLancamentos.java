/*
 * Builds a modal dialog showing one material lot's history in two tables. The top table shows the
 * lot's opening and closing history, read by SQL from materiallotehistorico joined to
 * materiallote. The main table shows the stock entries passed in by the caller. Each constructor
 * stores its inputs and then calls montaTela, which builds both tables and only then fills them:
 * carregaDados first, then carregaDadosHistorioLote. For each entry, carregaDados asks
 * getDetalhesOrigem for an origin description, which is fetched through a different service per
 * origin type. A SQL failure in the history query shows an error, but the entries table is already
 * filled and the dialog still opens.
 */
package evtevex.laboratorio.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.almoxarifado.DialogoComentarioEmLote;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueLanctoEstoqueBean;
import evtevex.model.bean.estoque.EstoqueManualLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.MontagemKitLanctoEstoqueBean;
import evtevex.model.bean.estoque.NotaFiscalLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoLanctoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueLanctoEstoqueBean;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.service.estoque.ConferenciaEntradaLanctoEstoqueService;
import evtevex.service.estoque.ConferenciaEstoqueLanctoEstoqueService;
import evtevex.service.estoque.EstoqueManualLanctoEstoqueService;
import evtevex.service.estoque.LancamentoEstoqueService;
import evtevex.service.estoque.MontagemKitLanctoEstoqueService;
import evtevex.service.estoque.NotaFiscalLanctoEstoqueService;
import evtevex.service.estoque.PedidoLanctoEstoqueService;
import evtevex.service.estoque.TransfEstoqueLanctoEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class JanelaDetalhamentoLancamentos extends AbstractDialogoOKCancelar {

    /**
     * Indexes of the entries table's columns, in the same order as the header built in montaTela.
     */
    private static final int COLUNA_CODIGO = 0;
    private static final int COLUNA_DATA_HORA = 1;
    private static final int COLUNA_TIPO = 2;
    private static final int COLUNA_QUANTIDADE = 3;
    private static final int COLUNA_DETALHE_ORIGEM = 4;
    // componentes
    private JPanel panelLancamentos = new JPanel(new BorderLayout());
    private JPanel panelHistoricoAbertura = new JPanel(new GridBagLayout());
    private ModeloGridTable modeloLotes = null;
    private ModeloGridTable modeloLotesAbertura = null;
    private JTable tableLotes = null;
    private JTable tableLotesAbertura = null;
    private JScrollPane scrollLotes = null;
    private JScrollPane scrollLotesAbertura = null;
    // dados
    private Set<MaterialLoteLanctoEstoqueBean> loteLancamentos = null;
    /**
     * Read only in the constructors, where its toString goes into the title.
     */
    private CelulaEstoqueVO celula = null;
    private JLabel labelDataAbertura = new JLabel("");
    private JLabel labelDataFechamento = new JLabel("");
    private JLabel labelUserAbertura = new JLabel("");
    private JLabel labelUserFechamento = new JLabel("");
    /**
     * Lot code used as mll_codigo in the history query, together with Variaveis.filialPadrao as
     * the branch.
     */
    private int codigoLote;

    public JanelaDetalhamentoLancamentos(Dialog pai,
            String descricaoMaterial,
            String lote,
            Set<MaterialLoteLanctoEstoqueBean> loteLancamentos,
            CelulaEstoqueVO celula,
            int codigoLote) {

        // The title calls celula.toString(), so a null celula throws here, before any field is
        // set.
        super(pai, "Movimentação do lote " + lote + " - " + descricaoMaterial + " - " + celula.toString());

        // The fields must be set before montaTela runs, because it loads both tables from them.
        this.loteLancamentos = loteLancamentos;
        this.celula = celula;
        this.codigoLote = codigoLote;

        montaTela();
    }

    public JanelaDetalhamentoLancamentos(Frame pai,
            String descricaoMaterial,
            String lote,
            Set<MaterialLoteLanctoEstoqueBean> loteLancamentos,
            CelulaEstoqueVO celula,
            int codigoLote) {

        // Same as the Dialog-owner constructor except for the owner type; the two must be kept in
        // step.
        super(pai, "Movimentação do lote " + lote + " - " + descricaoMaterial + " - " + celula.toString());

        this.loteLancamentos = loteLancamentos;
        this.celula = celula;
        this.codigoLote = codigoLote;

        montaTela();
    }

    private void montaTela() {
        // The dialog is modal and has a fixed 750x600 size.
        setModal(true);
        setSize(750, 600);
        setResizable(false);

        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new BorderLayout());

        panelLancamentos.setBorder(new TitledBorder("Histórico de Lançamentos"));
        panelHistoricoAbertura.setBorder(new TitledBorder("Histórico de Abertura"));
        // The history panel goes NORTH, so it keeps its preferred height. The entries panel goes
        // CENTER and takes all the remaining space.
        panelCentral.add(panelHistoricoAbertura, BorderLayout.NORTH);
        panelCentral.add(panelLancamentos, BorderLayout.CENTER);

        // painel histórico abertura
        GridBagConstraints c = new GridBagConstraints();

        // Base constraints: one cell, no stretch, anchored left. The two date labels sit at column
        // 0, rows 0 and 1, at their natural size.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;

        panelHistoricoAbertura.add(labelDataAbertura, c);
        c.gridx = 0;
        c.gridy += 1;
        panelHistoricoAbertura.add(labelDataFechamento, c);

        modeloLotesAbertura = new ModeloGridTable(new String[]{
                    "Data", "Usuário", "Situação", "Comentário"});
        tableLotesAbertura = new JTable(modeloLotesAbertura);
        modeloLotesAbertura.setColumnSize(new int[]{125, 150, 100, 0}, tableLotesAbertura);
        scrollLotesAbertura = new JScrollPane(tableLotesAbertura);
        // Only the height of 230 really matters. It fixes how tall the north panel is, while the
        // width is stretched by BorderLayout and by the BOTH fill below.
        scrollLotesAbertura.setPreferredSize(new Dimension(20, 230));
        // The table model itself receives clicks on the header row.
        tableLotesAbertura.getTableHeader().addMouseListener(modeloLotesAbertura);
        tableLotesAbertura.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // A double-click opens the comment only when a row is selected and its
                        // Comentário cell, view column 3, is not null. Blank text is then filtered
                        // out as well.
                        if (
                                (tableLotesAbertura.getSelectedRow() > -1)
                                && (e.getClickCount() == 2)
                                && (tableLotesAbertura.getValueAt(tableLotesAbertura.getSelectedRow(), 3) != null)
                            ){

                            String comentario = tableLotesAbertura.getValueAt(tableLotesAbertura.getSelectedRow(), 3).toString();
                            if (!Funcoes.textoVazio(comentario)){
                                // The comment dialog gets Laboratorio's main instance as its
                                // owner, not this dialog.
                                DialogoComentarioEmLote.novaInstancia(Laboratorio.getInstancia(), comentario);
                            }
                        }

                    }
                });

        // The column-0 ordering is set here, before any row has been loaded.
        modeloLotesAbertura.ordenarColuna(0,-1);
        c.gridx = 0;
        c.gridy += 1;
        // Row 2 holds the scroll pane. It spans three grid columns and takes all the extra width
        // and height.
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panelHistoricoAbertura.add(scrollLotesAbertura, c);

        // Cabeçalho da tabela de históricos
        modeloLotes = new ModeloGridTable(new String[]{"Código", "Data/Hora", "Tipo", "Qtde.", "Detalhes da Origem"});
        tableLotes = new JTable(modeloLotes);
        modeloLotes.setColumnSize(new int[]{60, 125, 55, 70, 0}, tableLotes);
        scrollLotes = new JScrollPane(tableLotes);
        tableLotes.getTableHeader().addMouseListener(modeloLotes);

        // The code-column ordering is set here on the empty model; carregaDados calls it again
        // once rows exist.
        modeloLotes.ordenarColuna(0,-1);
        panelLancamentos.add(scrollLotes, BorderLayout.CENTER);

        // Only one button is shown: OK, relabelled "Fechar" with mnemonic F. It is the only way
        // out besides closing the window.
        buttonCancelar.setVisible(false);
        buttonOK.setText("Fechar");
        buttonOK.setMnemonic('F');

        // Only carregaDadosHistorioLote can throw SQLException. carregaDados handles its own
        // lookup errors per entry, so its rows are already in the table if the history query
        // fails.
        try {
            carregaDados();
            carregaDadosHistorioLote();

        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao carregar dados dos lançamento do lote.", e.getStackTrace());
        }


        // Centering happens after the size has been set and all content has been added.
        ScreenUtil.centralizar(this);
    }

    /**
     * Loads the lot's open/close history rows and fills both labels from them. The query gets its
     * values by string concatenation; codigoLote is an int.
     */
    private void carregaDadosHistorioLote() throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        buf.append(" select moh.moh_datahora, moh.moh_operacao, moh.usr_codigo, moh.moh_comentario, ");
        buf.append(" mll.mll_aberturainicial as dataAberturaInicial, mll.usr_codaberturainicial as usuarioAberturaInicial ");
        buf.append(" from materiallotehistorico moh ");
        buf.append(" join materiallote mll on mll.fil_codigo = moh.fil_codigo and mll.mll_codigo = moh.mll_codigo ");
        buf.append(" where mll.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and mll.mll_codigo = ").append(codigoLote);
        // Rows come oldest first, so the closing label is overwritten on each "E" row and ends up
        // showing the latest one. For example, operations A, E, A, E leave the label with the
        // second E's date and user.
        buf.append(" order by moh.moh_datahora asc ");

        ResultSet rs = null;
        try {

            rs = st.executeQuery(buf.toString());
            // The opening date and user come from materiallote, so they repeat on every joined row
            // and are read once from the first row. If the lot has no history rows, both labels
            // and the table stay empty, even when materiallote has an opening date.
            if (rs.next()) {
                labelDataAbertura.setText("Abertura: " + Funcoes.formataData("dd/MM/yyyy HH:mm:ss", rs.getTimestamp("dataAberturaInicial"))
                        + " por " + rs.getString("usuarioAberturaInicial") + ".");

                // A do-while loop is used because the first row was already taken by the rs.next()
                // check above and must still be added to the table.
                do {
                    String operacao = rs.getString("moh_operacao");
                    String usuario = rs.getString("usr_codigo");
                    Date data = rs.getTimestamp("moh_datahora");
                    String comentario = rs.getString("moh_comentario");

                    modeloLotesAbertura.addLine(new Object[]{
                                Funcoes.formataData("dd/MM/yyyy HH:mm", data),
                                usuario,
                                Tipos.getTipoOperacaoMaterialLoteHistorico(operacao),
                                comentario
                            });

                    // A null operation throws here. The check is case-sensitive, unlike the origin
                    // checks in getDetalhesOrigem.
                    if (operacao.equals("E")) {
                        labelDataFechamento.setText( "Encerramento: " + Funcoes.formataData("dd/MM/yyyy HH:mm:ss", data) + " por " + usuario + ".");
                    }
                } while (rs.next());
            }
        } finally {
            // Only the ResultSet is closed here, and it is closed whether the loop ends normally
            // or throws.
            if (rs != null){
                rs.close();
            }
        }
    }

    /**
     * Fills the entries table from the caller's set; a null set leaves the table empty. Row order
     * follows the set's iteration order until the sort at the end.
     */
    private void carregaDados() {
        if (loteLancamentos == null) {
            return;
        }

        for (MaterialLoteLanctoEstoqueBean loteLancto : loteLancamentos) {
            LancamentoEstoqueVO lancamento = loteLancto.getLancamento();

            // Entries whose quantity is exactly 0.0 are skipped. A null quantity throws a
            // NullPointerException.
            if (loteLancto.getQuantidade().doubleValue() == 0.0) continue;

            LancamentoEstoqueVO lanctoOrigem = null;
            // Only origin type "A" needs the linked origin entry. If fetching it fails, an error
            // is shown and lanctoOrigem stays null, so that row's detail text comes out empty.
            if (lancamento.getTipoOrigem().equalsIgnoreCase("A")) {
                try {
                    lanctoOrigem = new LancamentoEstoqueService().getLancamentoOrigem(lancamento);
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Erro ao buscar o lançamento de origem.\n" + e.getMessage(), e.getStackTrace());
                }
            }

            String detalheOrigem = getDetalhesOrigem(lancamento, lanctoOrigem);

            // The last cell joins the origin-type text with the details. For example, type "N"
            // with details "Filial: 1, Código: 10, NF: 55" gives "<N text> - Filial: 1, Código:
            // 10, NF: 55". With blank details only the origin-type text is shown.
            modeloLotes.addLine(new Object[] {
                        lancamento.getCodigo(),
                        Funcoes.formataData("dd/MM/yyyy HH:mm", lancamento.getDataHora()),
                        Tipos.tipoLancamentoEstoque(lancamento.getTipo()),
                        Funcoes.formataDecimal(loteLancto.getQuantidade().doubleValue()),
                        Tipos.tipoOrigemLancamentoEstoque(lancamento.getTipoOrigem()) + (!Funcoes.textoVazio(detalheOrigem) ? " - " + detalheOrigem : "")});
        }
        // Sorts by column 0 again now that the rows have been added.
        this.modeloLotes.ordenarColuna(0, -1);
    }

    /**
     * Each branch looks up the record linked to this entry by the entry's branch code and entry
     * code, then appends "Filial: x, Código: y" plus any extra fields. When the lookup returns
     * null, or the type is unknown, the result is "". A null tipoOrigem throws, and that is caught
     * below.
     */
    private String getDetalhesOrigem(LancamentoEstoqueVO lancamento, LancamentoEstoqueVO lanctoOrigem) {
        // Monta o texto de detalhes conforme o tipo de origem do lançamento:
        //      A = lançamento de origem
        //      C = conferência de entrada
        //      O = conferência de estoque
        //      K = montagem de kit
        //      N = nota fiscal
        //      D = pedido
        //      M = estoque manual
        //      T, X = transferência de estoque
        //      demais tipos não mostram detalhes

        if (lancamento == null) return "";

        // Starts empty, so any branch that appends nothing returns "".
        String retorno = "";
        String tipoOrigem = lancamento.getTipoOrigem();
        String tipoDoLancamento = lancamento.getTipo();

        try {
            if (tipoOrigem.equalsIgnoreCase("A")) {
                if (lanctoOrigem != null) {
                    // Filial and Código come from the origin entry, while Destino comes from this
                    // entry's own cell.
                    retorno += "Filial: " + lanctoOrigem.getFilial().getCodigo();
                    retorno += ", Código: " + lanctoOrigem.getCodigo();
                    retorno += ", Destino: " + lancamento.getCelula().getDescricao();
                }
            } else if (tipoOrigem.equalsIgnoreCase("C")) {
                // The "C" and "M" services take the branch code and entry code as strings. "O",
                // "K", "N" and "D" instead take a key map with fil_codigo and lce_codigo.
                ConferenciaEntradaLanctoEstoqueBean confEntradaLancto = new ConferenciaEntradaLanctoEstoqueService()
                        .getConferenciaEntradaLanctoEstoque(
                        lancamento.getFilial().getCodigo().toString(), lancamento.getCodigo().toString());
                if (confEntradaLancto != null) {
                    retorno += "Filial: " + confEntradaLancto.getFilial().getCodigo();
                    retorno += ", Código: " + confEntradaLancto.getConferenciaEntrada().getCodigo();
                }
            } else if (tipoOrigem.equalsIgnoreCase("O")) {
                HashMap<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", lancamento.getFilial().getCodigo());
                chaves.put("lce_codigo", lancamento.getCodigo());
                ConferenciaEstoqueLanctoEstoqueBean confEstoqueLancto = (ConferenciaEstoqueLanctoEstoqueBean) new ConferenciaEstoqueLanctoEstoqueService()
                        .getBean(chaves);

                if (confEstoqueLancto != null) {
                    retorno += "Filial: " + confEstoqueLancto.getFilial().getCodigo();
                    retorno += ", Código: " + confEstoqueLancto.getConferenciaEstoque().getCodigo();
                }
            } else if (tipoOrigem.equalsIgnoreCase("K")) {
                HashMap<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", lancamento.getFilial().getCodigo());
                chaves.put("lce_codigo", lancamento.getCodigo());
                MontagemKitLanctoEstoqueBean montagemKitLancto = (MontagemKitLanctoEstoqueBean) new MontagemKitLanctoEstoqueService().getBean(chaves);
                
                if (montagemKitLancto != null) {
                    retorno += "Filial: " + montagemKitLancto.getFilial().getCodigo();
                    retorno += ", Código: " + montagemKitLancto.getMontagemKit().getCodigo();
                }
            } else if (tipoOrigem.equalsIgnoreCase("N")) {
                HashMap<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", lancamento.getFilial().getCodigo());
                chaves.put("lce_codigo", lancamento.getCodigo());
                NotaFiscalLanctoEstoqueBean notaLancto = (NotaFiscalLanctoEstoqueBean) new NotaFiscalLanctoEstoqueService().getBean(chaves);

                if (notaLancto != null) {
                    retorno += "Filial: " + notaLancto.getFilial().getCodigo();
                    retorno += ", Código: " + notaLancto.getNotaFiscal().getCodigo();
                    // Only nota fiscal origins add a third field, the invoice number, after its
                    // internal code.
                    retorno += ", NF: " + notaLancto.getNotaFiscal().getNumero();
                }
            } else if (tipoOrigem.equalsIgnoreCase("D")) {
                HashMap<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", lancamento.getFilial().getCodigo());
                chaves.put("lce_codigo", lancamento.getCodigo());
                PedidoLanctoEstoqueBean pedidoLancto = (PedidoLanctoEstoqueBean) new PedidoLanctoEstoqueService().getBean(chaves);

                if (pedidoLancto != null) {
                    retorno += "Filial: " + pedidoLancto.getFilial().getCodigo();
                    retorno += ", Código: " + pedidoLancto.getPedido().getCodigo();
                }
            } else if (tipoOrigem.equalsIgnoreCase("M")) {
                EstoqueManualLanctoEstoqueBean estoqueManualLancto = new EstoqueManualLanctoEstoqueService()
                        .getEstoqueManualLanctoEstoqueBean(lancamento.getFilial().getCodigo().toString(),
                        lancamento.getCodigo().toString());

                if (estoqueManualLancto != null) {
                    retorno += "Filial: " + estoqueManualLancto.getFilial().getCodigo();
                    retorno += ", Código: " + estoqueManualLancto.getEstoqueManual().getCodigo();
                }
            } else if (tipoOrigem.equalsIgnoreCase("I")) {  // não mostra detalhes
            } else if (tipoOrigem.equalsIgnoreCase("T")) {
                TransfEstoqueLanctoEstoqueBean transfEstoqueLancto = (TransfEstoqueLanctoEstoqueBean) new TransfEstoqueLanctoEstoqueService()
                        .getBean(lancamento.getFilial().getCodigo().toString(), lancamento.getCodigo().toString());

                // For "T" the text depends on the entry's type. "S" shows the destination cell and
                // "E" shows the origin cell. For example, an "E" entry gives "Filial: 1, Código:
                // 7, Origem: <cell>". Any other type gives "".
                if ((transfEstoqueLancto != null) && tipoDoLancamento.equalsIgnoreCase("S")) {
                    retorno += "Filial: " + transfEstoqueLancto.getFilial().getCodigo();
                    retorno += ", Código: " + transfEstoqueLancto.getTransfEstoque().getCodigo();
                    retorno += ", Destino: " + transfEstoqueLancto.getTransfEstoque().getCelulaDestino().getDescricao();
                }

                if ((transfEstoqueLancto != null) && tipoDoLancamento.equalsIgnoreCase("E")) {
                    retorno += "Filial: " + transfEstoqueLancto.getFilial().getCodigo();
                    retorno += ", Código: " + transfEstoqueLancto.getTransfEstoque().getCodigo();
                    retorno += ", Origem: " + transfEstoqueLancto.getTransfEstoque().getCelulaOrigem().getDescricao();
                }
            } else if (tipoOrigem.equalsIgnoreCase("X")) {
                // "X" uses the same lookup as "T" but shows no cell and ignores the entry's type.
                TransfEstoqueLanctoEstoqueBean transfEstoqueLancto = (TransfEstoqueLanctoEstoqueBean) new TransfEstoqueLanctoEstoqueService()
                        .getBean(lancamento.getFilial().getCodigo().toString(), lancamento.getCodigo().toString());

                if (transfEstoqueLancto != null) {
                    retorno += "Filial: " + transfEstoqueLancto.getFilial().getCodigo();
                    retorno += ", Código: " + transfEstoqueLancto.getTransfEstoque().getCodigo();
                }
            } else if (tipoOrigem.equalsIgnoreCase("R") || tipoOrigem.equalsIgnoreCase("E") || tipoOrigem.equalsIgnoreCase("B")
                       || tipoOrigem.equalsIgnoreCase("P") || tipoOrigem.equalsIgnoreCase("S")) {
                // não mostra detalhes
            }

            // Returns inside the try, so the fallback below runs only after an exception.
            return retorno;
        } catch (Exception e) {
            // Any lookup error shows its message with this dialog as the owner. The caller still
            // adds the row, showing just the origin-type text.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

        return "";
    }
}
