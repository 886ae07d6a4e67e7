/*
 * Runs a modal dialog in which a user edits, for one price table, the CBHPM-style price of each
 * exam, material and methodology combination: CBHPM code, percentual, porte, custo, total and a
 * Proibir flag. Rows come from an HTTP call to the application server or from a SQL query, picked
 * by whether a server is configured, or from a list passed back in through setPrecos. Double-click
 * or Space copies a row into the editor fields, the total is recomputed as keys are released, and
 * the editor's own OK button writes the values into one or more matching rows. Every edit path
 * sets the situação value in column 10 to 3 unless the row is new (2), and getPrecosAlterados
 * turns all rows into PrecosAlterados objects after the dialog closes. setPrecos, the editor and
 * the percent adjustment read porte values from the combo filled by setPortes and the UCO from the
 * label set by setValorUCO, so those setters need to run first.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.cadastro.tabelaPreco.TabelaPrecoUtil;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.service.cadastro.TabelaPrecoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.ServidorAplicativoUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

class AlterarPrecosCBHPMMetodologia extends JDialog implements ActionListener {

    /**
     * Model indexes of the twelve values each row carries; the header names only the first ten,
     * while situação (1 for rows read by setTabela, 2 for rows added by atualizar, 3 for altered
     * rows) and the methodology code sit at 10 and 11.
     */
    private final int COLUNA_CODIGO_EXAME = 0;
    private final int COLUNA_MATERIAL = 1;
    private final int COLUNA_DESCRICAO_EXAME = 2;
    private final int COLUNA_DESCRICAO_METODOLOGIA = 3;
    private final int COLUNA_CODIGO_CBHPM = 4;
    private final int COLUNA_PERCENTUAL = 5;
    private final int COLUNA_PORTE = 6;
    private final int COLUNA_CUSTO = 7;
    private final int COLUNA_TOTAL = 8;
    private final int COLUNA_PROIBIR = 9;
    private final int COLUNA_SITUACAO = 10;
    private final int COLUNA_CODIGO_METODOLOGIA = 11;
    /**
     * Scale used for every BigDecimal in setPrecos and the percent adjustment; ROUND is the
     * rounding mode read from the general parameters when the dialog is created.
     */
    private int CASAS = 4;
    private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    /**
     * buttonAlterar is a second button captioned OK: it applies the editor fields to grid rows,
     * while buttonOK closes the dialog and sets ok.
     */
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    private JButton buttonAlterar = ComponenteFactory.novoJButton("OK", this);
    private JButton buttonLimpaAMB = ComponenteFactory.novoJButton("Limpar Códigos", this);
    private JButton buttonLimpaValor = ComponenteFactory.novoJButton("Limpar Valores", this);
    private JButton buttonAtualizar = ComponenteFactory.novoJButton("Atualizar exames", this);
    private JButton buttonProibirTodos = ComponenteFactory.novoJButton("Proibir todos", this);
    private JButton buttonLimparProibidos = ComponenteFactory.novoJButton("Limpar proibidos", this);
    private JButton buttonAtualizarPrecoAumentar = ComponenteFactory.novoJButton("Aumentar percentual", this);
    private JButton buttonAtualizarPrecoDiminuir = ComponenteFactory.novoJButton("Diminuir percentual", this);

    /**
     * The header names ten columns while addLine always receives twelve values; getColumnClass
     * still answers Integer for indexes 10 and 11, and Boolean for column 9 so JTable renders it
     * as a check box.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{
            "Código", "Mat.", "Exame", "Metodologia", "Código", "%", "Porte", "Custo", "Total", "Proibir"
    }) {

        @Override
        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return String.class;
                case 4:
                    return String.class;
                case 5:
                    return String.class;
                case 6:
                    return String.class;
                case 7:
                    return String.class;
                case 8:
                    return String.class;
                case 9:
                    return Boolean.class;
                case 10:
                    return Integer.class;
                case 11:
                    return Integer.class;
                default:
                    return String.class;
            }
        }

        // Only Proibir (column 9) is editable, but because JTable asks this before editing a cell,
        // a call for any column of a row also marks that row altered (3) unless it is new (2).
        @Override
        public boolean isCellEditable(int row, int col) {
            if (modelo.getValueAt(row, 10) != null && !modelo.getValueAt(row, 10).toString().equals("2")) {
                modelo.setValueAt(3, row, 10);
            }
            return col == 9;
        }
    };
    private JTable tableExames = new JTable(modelo);

    private JLabel labelCodigo = new JLabel("Código");
    private JLabel labelMaterial = new JLabel("Mat.");
    private JLabel labelExame = new JLabel("Exame");
    private JLabel labelMetodologia = new JLabel("Metodologia");
    private JLabel labelCodigoCBHPM = new JLabel("Cód. CBHPM");
    private JLabel labelPercentual = new JLabel("Percentual");
    private JLabel labelPorte = new JLabel("Porte");
    private JLabel labelCusto = new JLabel("Custo");
    private JLabel labelUCO = new JLabel("UCO");
    private JLabel labelTotal = new JLabel("Total");

    private JLabel labelVlrCodigo = new JLabel();
    private JLabel labelVlrMaterial = new JLabel();
    private JLabel labelVlrExame = new JLabel();
    private JLabel labelVlrMetodologia = new JLabel();
    private JLabel labelVlrUCO = new JLabel();
    private JLabel labelVlrTotal = new JLabel();

    private JLabel labelLocalizar = new JLabel("Localizar:");
    /**
     * Editor inputs: alterarLinha fills them from a row, mostraTotal reads them on every key
     * release, and alterarPreco copies them back; the getMaskDecimal formats of textPercentual and
     * textCusto also format those two columns wherever rows are built.
     */
    private TTextField textCodigoCBHPM = new TTextField(14, TTextField.CODIGO_PROCEDIMENTO);
    private TTextField textPercentual = new TTextField(8, TTextField.DECIMAL, 3);
    private TTextField textCusto = new TTextField(8, TTextField.DECIMAL, 3);
    private TTextField textLocalizar = ComponenteFactory.novoTTextField(100, 3, new Dimension(70, 20),
            new Dimension(70, 20), null, null, null);
    private JComboBox comboPorte = new JComboBox();

    /**
     * These widen what alterarPreco writes: both checked matches every row with the same exam
     * code, only the material box matches code plus methodology description, only the methodology
     * box matches code plus material.
     */
    private JCheckBox checkIgnorarMaterial = ComponenteFactory.novoJCheckBox("Alterar o preço ignorando material",
            'x');
    private JCheckBox checkIgnorarMetodologia = ComponenteFactory.novoJCheckBox("Alterar preço ignorando metodologia",
            'l');

    private JPanel panelLocalizar = new JPanel(new BorderLayout());
    private JPanel panelBotoes = new JPanel(new GridLayout(2, 3));
    private JPanel panelBotoesJanela = new JPanel(new BorderLayout());

    /**
     * ok is true only after buttonOK closes the dialog; codigoTabela -1 makes both loaders return
     * without querying; linhaAlterada is the row loaded into the editor or -1; colunaOrdenada is
     * the model column the Localizar box searches.
     */
    private boolean ok = false;
    private int codigoTabela = -1;
    private int linhaAlterada = -1;
    private int colunaOrdenada = 0;

    /**
     * Used by atualizar to load the catalog of exam, material and methodology combinations, by API
     * or by JDBC.
     */
    private TabelaPrecoService service = new TabelaPrecoService();

    /**
     * Picks the constructor matching the owner type; an owner that is neither a JFrame nor a
     * JDialog, null included, yields null, so callers must check the result.
     */
    public static AlterarPrecosCBHPMMetodologia novaInstancia(Window owner) {
        if (owner instanceof JFrame) {
            return new AlterarPrecosCBHPMMetodologia((Frame) owner);
        } else if (owner instanceof JDialog) {
            return new AlterarPrecosCBHPMMetodologia((Dialog) owner);
        }
        return null;
    }

    /**
     * Both constructors build the whole interface in montaTela before any data or porte list is
     * set.
     */
    public AlterarPrecosCBHPMMetodologia(Frame owner) {
        super(owner, "Alterar preços de exames");
        montaTela();
    }

    public AlterarPrecosCBHPMMetodologia(Dialog owner) {
        super(owner, "Alterar preços de exames");
        montaTela();
    }

    /**
     * Stores the table code and fills the grid from the server API or the database; exceptions
     * from the API path reach this catch and are shown, while the JDBC path shows its own errors
     * and returns normally.
     */
    public void setTabela(int codigoTabela) {
        this.codigoTabela = codigoTabela;
        try {
            if (Variaveis.temServidorAplicativoConfigurado()) {
                // efetua a busca com base na API (servidor)
                buscaDadosAPI();
            } else {
                // efetua a busca via JDBC (banco de dados)
                buscaDados();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os preços da tabela.\nMensagem: "
                    + e.getMessage(), e.getStackTrace(), "AlterarPrecosAMB (181)");
        }
    }

    /**
     * Replaces the combo items; pegaPorte looks up porte codes only among these, so a porte
     * missing here adds nothing in setPrecos and zeroes the whole total in calculaTotalExame.
     */
    public void setPortes(ArrayList<PorteTabelaCBHPM> portes) {
        comboPorte.removeAllItems();
        for (PorteTabelaCBHPM p : portes) {
            comboPorte.addItem(p);
        }
    }

    /**
     * Static GET of a table's price rows for one branch, returning the parsed JSON array; the
     * filial and tabela values travel as query parameters and the request carries the login and
     * the price-table access module.
     */
    public static JSONArray consultarTabelaPreco(int filial, int tabela) throws Exception {

        // Monta a URL com parâmetros de query
        HttpUrl url = HttpUrl.parse(ServidorAplicativoUtil.construirUrl("/tabelapreco/precoscbhpmmetodologia"))
                .newBuilder()
                .addQueryParameter("filial", String.valueOf(filial))
                .addQueryParameter("tabela", String.valueOf(tabela))
                .build();

        // Monta a requisição HTTP
        Request request = ServidorAplicativoUtil.construirRequestGet(url, Variaveis.login,
                TabelaPreco.getModuloAcesso());

        // Executa a chamada e lida com a resposta
        try (Response response = ServidorAplicativoUtil.getClienteHttp().newCall(request).execute()) {
            // Any non-2xx status becomes an IOException carrying the code and message, which
            // setTabela then displays.
            if (!response.isSuccessful()) {
                throw new IOException("Falha na requisição HTTP: " + response.code() + " - " + response.message());
            }

            ResponseBody body = response.body();
            // OkHttp reports -1 when the length is unknown, so only a null body or an explicitly
            // zero length is rejected here; a response without a declared length goes on to
            // parsing.
            if (body == null || body.contentLength() == 0) {
                throw new IOException("Resposta sem corpo (body nulo)");
            }

            // string() reads the whole body once; the try-with-resources then closes the response
            // on success and on failure.
            String jsonString = body.string();
            return new JSONArray(jsonString);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Turns each JSON item into a grid row with situação 1; blank percentual or valor text becomes
     * an empty cell, otherwise the masked decimal, and the total uses the item's own porte value
     * and UCO rather than the combo or the label.
     */
    private void buscaDadosAPI() throws Exception {

        // No table set yet, so nothing is requested.
        if (codigoTabela == -1) {
            return;
        }
        // Consulta a tabela de preço para a filial e carrega o JSONArray
        JSONArray json = consultarTabelaPreco(Integer.parseInt(Variaveis.filialPadrao), codigoTabela);

        // Processa cada item do JSONArray
        for (int i = 0; i < json.length(); i++) {
            // getJSONObject, getInt, getString and getDouble throw JSONException when a key is
            // missing, so such an item stops the load there, keeps the rows already added, and
            // setTabela shows the error; the opt calls fall back to empty text, zero or false
            // instead.
            JSONObject item = json.getJSONObject(i);

            // Extrai os dados do material
            DadosMaterial material = new DadosMaterial(
                    item.getJSONObject("material").getInt("codigo"),
                    item.getJSONObject("material").getString("descricao"),
                    true,
                    false
            );

            // The abbreviation is optional here and defaults to empty text; alterarLinha later
            // shows it in the material label.
            material.setAbreviatura(item.getJSONObject("material").optString("abreviatura", ""));
            material.setShowAbreviatura(true);

            // Cria o objeto PorteTabelaCBHPM com base nos dados do porte
            PorteTabelaCBHPM porte = new PorteTabelaCBHPM(
                    item.getJSONObject("porte").getString("porte"),
                    item.getJSONObject("porte").getDouble("valor")
            );

            // Calcula o total com base nos valores de percentual, valor e UCO
            double total = TabelaPrecoUtil.calculaTotalExameTipoCBHPM(
                    item.optString("percentual"),
                    item.optString("valor"),
                    item.optString("uco"),
                    porte
            );

            // Adiciona uma nova linha ao modelo com os dados extraídos e os formata conforme necessário
            modelo.addLine(new Object[]{
                    item.optString("codigoExame"),
                    material,
                    item.optString("descricaoExame"),
                    item.optJSONObject("metodologia").optString("descricao"),
                    item.optString("codigoAMB"),
                    Funcoes.textoVazio(item.optString("percentual"))
                            ? "" :
                            Funcoes.formataDecimal(textPercentual.getMaskDecimal(),
                                    item.optDouble("percentual")),
                    item.optJSONObject("porte").getString("porte"),
                    Funcoes.textoVazio(item.optString("valor"))
                            ? "" :
                            Funcoes.formataDecimal(textCusto.getMaskDecimal(),
                                    item.optDouble("valor")),
                    Funcoes.formataDecimal(total),
                    item.optBoolean("proibido"),
                    1,
                    item.optJSONObject("metodologia").optInt("codigo")
            });
        }
    }

    /**
     * JDBC form of the same load: clears the grid, then adds one row per detail record ordered by
     * exam and material code, each with situação 1.
     */
    private void buscaDados() {
        if (codigoTabela == -1) {
            return;
        }
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append(" select dtm.exa_codigo ");
        buf.append("       ,dtm.mco_codigo ");
        buf.append("       ,dtm.dtm_proibido ");
        // COALESCE turns a null custo, percentual, porte value or UCO into 0, so the total
        // calculation always receives a number.
        buf.append("       ,COALESCE(dtm.dtm_valor, 0) as dtm_valor ");
        buf.append("       ,dtm.dtm_codamb ");
        buf.append("       ,COALESCE(dtm.dtm_percentual, 0) as dtm_percentual ");
        buf.append("       ,dtm.tpp_porte ");
        buf.append("       ,exa.exa_descricao ");
        buf.append("       ,COALESCE(tpp.tpp_valor, 0) as tpp_valor ");
        buf.append("       ,COALESCE(tpe.tpe_uco, 0) as tpe_uco ");
        buf.append("       ,met.met_codigo ");
        buf.append("       ,met.met_descricao ");
        buf.append("   from detalhetabelaprecometodologia dtm ");
        buf.append("   join exames exa on dtm.fil_codigo = exa.fil_codigo and dtm.exa_codigo = exa.exa_codigo ");
        // The left join keeps details whose porte has no entry in tabelaprecoexamesporte, with
        // porte value 0; the inner joins drop details lacking a matching exam, table header or
        // methodology.
        buf.append("   left join tabelaprecoexamesporte tpp on dtm.fil_codigo = tpp.fil_codigo and dtm.tpe_codigo = tpp.tpe_codigo and dtm.tpp_porte = tpp.tpp_porte ");
        buf.append("   join tabelaprecoexames tpe on dtm.fil_codigo = tpe.fil_codigo and dtm.tpe_codigo = tpe.tpe_codigo ");
        buf.append("   join metodologia met on dtm.fil_codigo = met.fil_codigo and dtm.met_codigo = met.met_codigo ");
        buf.append("  where dtm.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and dtm.tpe_codigo = ").append(codigoTabela);
        buf.append("  order by dtm.exa_codigo ");
        buf.append("          ,dtm.mco_codigo ");
        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
            // Cleared only after the query has run, so a query that throws leaves the previous
            // rows in place.
            modelo.clear();
            while (rs.next()) {
                // Material data is fetched per row by branch and material code.
                DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo"));
                material.setShowAbreviatura(true);
                PorteTabelaCBHPM porte = new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor"));
                // The total uses the database porte value and the table's UCO, independent of the
                // combo and of the UCO label.
                double total = TabelaPrecoUtil.calculaTotalExameTipoCBHPM(rs.getString("dtm_percentual"),
                        rs.getString("dtm_valor"), rs.getString("tpe_uco"), porte);
                modelo.addLine(new Object[]{
                        rs.getString("exa_codigo"),
                        material,
                        rs.getString("exa_descricao"),
                        rs.getString("met_descricao"),
                        DBUtil.campoNull(rs.getString("dtm_codamb")) ? "" : rs.getString("dtm_codamb"),
                        DBUtil.campoNull(rs.getString("dtm_percentual")) ? "" : Funcoes.formataDecimal(
                                textPercentual.getMaskDecimal(), rs.getDouble("dtm_percentual")),
                        rs.getString("tpp_porte"),
                        DBUtil.campoNull(rs.getString("dtm_valor")) ? "" : Funcoes.formataDecimal(
                                textCusto.getMaskDecimal(), rs.getDouble("dtm_valor")),
                        Funcoes.formataDecimal(total),
                        rs.getBoolean("dtm_proibido"),
                        1,
                        rs.getInt("met_codigo")
                });
            }
        } catch (Exception e) {
            // Errors are only shown here and not rethrown, so setTabela's catch never sees them;
            // the finally closes the statement either way.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Case-insensitive linear search of the combo items; a null argument or no match returns null.
     */
    private PorteTabelaCBHPM pegaPorte(String porte) {
        for (int i = 0; i < comboPorte.getItemCount(); i++) {
            PorteTabelaCBHPM p = (PorteTabelaCBHPM) comboPorte.getItemAt(i);
            if (p.getPorte().equalsIgnoreCase(porte)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Appends one row per saved price, keeping each item's own situação, and recomputes its total
     * as percentual × porte value + custo × UCO at scale CASAS. Example: percentual 1.5, porte
     * value 10, custo 2 and a UCO label of 3 give 15 + 6 = 21. A porte not in the combo counts as
     * 0, as does a non-numeric UCO label.
     */
    public void setPrecos(ArrayList<PrecosAlterados> precos) {
        for (PrecosAlterados p : precos) {
            PorteTabelaCBHPM porte = pegaPorte(p.getPorte());
            // The label holds the formatted text from setValorUCO, so limpaDecimal strips the
            // display formatting before BigDecimal parses it.
            BigDecimal valorUCO = new BigDecimal(Funcoes.isNumeric(labelVlrUCO.getText()) ? Funcoes.limpaDecimal(labelVlrUCO.getText()) : "0")
                    .setScale(CASAS, ROUND);
            // First term: percentual times the combo's porte value, each first brought to CASAS
            // places with ROUND.
            BigDecimal total = new BigDecimal(String.valueOf(p.getPercentual()))
                    .setScale(CASAS, ROUND)
                    .multiply(new BigDecimal(porte != null ? String.valueOf(porte.getValor()) : "0")
                            .setScale(CASAS, ROUND));
            // Second term: custo times the UCO, added to the porte term.
            total = total.add(new BigDecimal(String.valueOf(p.getValorCusto()))
                    .setScale(CASAS, ROUND)
                    .multiply(valorUCO));
            modelo.addLine(new Object[]{
                    p.getCodigoExame(),
                    p.getMaterial(),
                    p.getDescricaoExame(),
                    p.getDescricaoMetodologia(),
                    p.getCodigoAMB(),
                    Funcoes.formataDecimal(textPercentual.getMaskDecimal(), p.getPercentual()),
                    p.getPorte(),
                    Funcoes.formataDecimal(textCusto.getMaskDecimal(), p.getValorCusto()),
                    Funcoes.formataDecimal(total.doubleValue()),
                    p.isProibido(),
                    p.getSituacaoPreco(),
                    p.getCodigoMetodologia()
            });
        }
    }

    /**
     * Returns every row, not only the changed ones; callers tell them apart by situação. Blank or
     * non-numeric custo and percentual become 0.0, a null porte becomes empty text, and a null
     * CBHPM code or methodology stays null.
     */
    public ArrayList<PrecosAlterados> getPrecosAlterados() {
        ArrayList<PrecosAlterados> precos = new ArrayList<PrecosAlterados>();
        DadosMaterial material;

        for (int i = 0; i < modelo.getRowCount(); i++) {
            String codigoExame = modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString();
            material = ((DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL));
            String descricaoExame = modelo.getValueAt(i, COLUNA_DESCRICAO_EXAME).toString();
            String cbhpm = modelo.getValueAt(i, COLUNA_CODIGO_CBHPM) == null ? null : modelo.getValueAt(i, COLUNA_CODIGO_CBHPM).toString();
            Double custo = modelo.getValueAt(i, COLUNA_CUSTO) != null && Funcoes.isNumeric(modelo.getValueAt(i, COLUNA_CUSTO).toString()) ?
                    Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, COLUNA_CUSTO).toString())) : Double.valueOf(0.0);
            Double percentual = modelo.getValueAt(i, COLUNA_PERCENTUAL) != null && Funcoes.isNumeric(modelo.getValueAt(i, COLUNA_PERCENTUAL).toString()) ?
                    Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, COLUNA_PERCENTUAL).toString())) : Double.valueOf(0.0);
            String porte = modelo.getValueAt(i, COLUNA_PORTE) != null ? modelo.getValueAt(i, COLUNA_PORTE).toString() : "";
            Boolean proibir = (Boolean) modelo.getValueAt(i, COLUNA_PROIBIR);
            // Each add path in this class stores an Integer in column 10, so this cast and
            // unboxing hold for every row built here.
            int situacao = (Integer) modelo.getValueAt(i, COLUNA_SITUACAO);
            Integer codigoMetodologia = modelo.getValueAt(i, COLUNA_CODIGO_METODOLOGIA) == null ? null : (Integer)
                    modelo.getValueAt(i, COLUNA_CODIGO_METODOLOGIA);
            String descricaoMetodologia = modelo.getValueAt(i, COLUNA_DESCRICAO_METODOLOGIA) == null ? null :
                    modelo.getValueAt(i, COLUNA_DESCRICAO_METODOLOGIA).toString();
            precos.add(new PrecosAlterados(codigoExame, material, descricaoExame, cbhpm, custo.doubleValue(),
                    percentual.doubleValue(), porte, proibir.booleanValue(), situacao, codigoMetodologia,
                    descricaoMetodologia));
        }
        return precos;
    }

    /**
     * Builds the layout and wires the listeners; both constructors call it once, before any row
     * exists.
     */
    private void montaTela() {
        tableExames.setToolTipText("F2 - Pesquisa avançada");

        // Header clicks sort through the model and remember the clicked column, converted from
        // view to model index, so Localizar searches the column the grid is ordered by.
        tableExames.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                modelo.mouseClicked(e);
                colunaOrdenada = tableExames.convertColumnIndexToModel(tableExames.getColumnModel().getColumnIndexAtX(e.getX()));
            }
        });
        JPanel panelCentral = new JPanel(new GridBagLayout());
        panelCentral.setBorder(ScreenUtil.criarBordaVazia());
        setLayout(new BorderLayout());
        add(panelCentral, BorderLayout.CENTER);
        // Being modal, setVisible(true) blocks the caller until OK or Cancelar hides the dialog,
        // after which getOK and getPrecosAlterados are read.
        setModal(true);
        setSize(new Dimension(800, 550));
        setResizable(false);

        ScreenUtil.setBorda(new Component[]{labelVlrCodigo, labelVlrMaterial, labelVlrExame, labelVlrTotal, labelVlrUCO,
                labelVlrMetodologia}, new TitledBorder(""));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 0, 1);
        panelCentral.add(labelCodigo, c);
        c.gridx++;
        panelCentral.add(labelMaterial, c);
        c.gridx++;
        panelCentral.add(labelExame, c);

        c.gridy++;
        c.gridx = 0;
        labelVlrCodigo.setMinimumSize(new Dimension(70, 20));
        labelVlrCodigo.setPreferredSize(new Dimension(70, 20));
        panelCentral.add(labelVlrCodigo, c);
        c.gridx++;
        labelVlrMaterial.setMinimumSize(new Dimension(40, 20));
        labelVlrMaterial.setPreferredSize(new Dimension(40, 20));
        panelCentral.add(labelVlrMaterial, c);
        c.gridx++;
        c.weightx = 1;
        // The exam description spans the remaining seven grid columns and takes all the extra
        // width of its row.
        c.gridwidth = 7;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrExame.setMinimumSize(new Dimension(20, 20));
        labelVlrExame.setPreferredSize(new Dimension(20, 20));
        panelCentral.add(labelVlrExame, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 3;
        panelCentral.add(labelMetodologia, c);
        // The methodology label covers grid columns 0 to 2, so CBHPM code, percentual, porte,
        // custo, UCO, total and the apply button fall in columns 3 to 9 below the exam
        // description.
        c.gridx += 3;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        labelCodigoCBHPM.setDisplayedMnemonic(KeyEvent.VK_B);
        labelCodigoCBHPM.setLabelFor(textCodigoCBHPM);
        panelCentral.add(labelCodigoCBHPM, c);
        c.gridx++;
        labelPercentual.setDisplayedMnemonic(KeyEvent.VK_N);
        labelPercentual.setLabelFor(textPercentual);
        panelCentral.add(labelPercentual, c);
        c.gridx++;
        labelPorte.setDisplayedMnemonic(KeyEvent.VK_E);
        labelPorte.setLabelFor(comboPorte);
        panelCentral.add(labelPorte, c);
        c.gridx++;
        labelCusto.setDisplayedMnemonic(KeyEvent.VK_S);
        labelCusto.setLabelFor(textCusto);
        panelCentral.add(labelCusto, c);
        c.gridx++;
        panelCentral.add(labelUCO, c);
        c.gridx++;
        panelCentral.add(labelTotal, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrMetodologia.setMinimumSize(new Dimension(20, 20));
        labelVlrMetodologia.setPreferredSize(new Dimension(20, 20));
        panelCentral.add(labelVlrMetodologia, c);
        c.gridx += 3;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        textCodigoCBHPM.setPreferredSize(new Dimension(120, 20));
        textCodigoCBHPM.setMinimumSize(new Dimension(120, 20));
        panelCentral.add(textCodigoCBHPM, c);
        c.gridx++;
        textPercentual.setPreferredSize(new Dimension(70, 20));
        textPercentual.setMinimumSize(new Dimension(70, 20));
        panelCentral.add(textPercentual, c);
        c.gridx++;
        comboPorte.setPreferredSize(new Dimension(50, 20));
        comboPorte.setMinimumSize(new Dimension(50, 20));
        panelCentral.add(comboPorte, c);
        c.gridx++;
        textCusto.setPreferredSize(new Dimension(75, 20));
        textCusto.setMinimumSize(new Dimension(75, 20));
        panelCentral.add(textCusto, c);
        c.gridx++;
        labelVlrUCO.setPreferredSize(new Dimension(75, 20));
        labelVlrUCO.setMinimumSize(new Dimension(75, 20));
        panelCentral.add(labelVlrUCO, c);
        c.gridx++;
        labelVlrTotal.setPreferredSize(new Dimension(75, 20));
        labelVlrTotal.setMinimumSize(new Dimension(75, 20));
        panelCentral.add(labelVlrTotal, c);
        c.gridx++;
        buttonAlterar.setPreferredSize(new Dimension(40, 20));
        buttonAlterar.setMinimumSize(new Dimension(40, 20));
        buttonAlterar.setMnemonic(KeyEvent.VK_K);
        panelCentral.add(buttonAlterar, c);

        c.gridy++;
        c.gridx = 0;
        // The table spans all ten grid columns and is the only part with vertical weight, so it
        // takes any extra height.
        c.gridwidth = 10;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panelCentral.add(new JScrollPane(tableExames), c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        panelLocalizar.add(labelLocalizar, BorderLayout.WEST);
        panelLocalizar.add(textLocalizar, BorderLayout.CENTER);
        labelLocalizar.setDisplayedMnemonic(KeyEvent.VK_L);
        labelLocalizar.setLabelFor(textLocalizar);
        panelCentral.add(panelLocalizar, c);
        // botoes //
        c.gridy++;
        buttonAtualizar.setMnemonic(KeyEvent.VK_T);
        panelBotoes.add(buttonAtualizar);
        buttonLimpaAMB.setMnemonic(KeyEvent.VK_I);
        panelBotoes.add(buttonLimpaAMB);
        buttonLimpaValor.setMnemonic(KeyEvent.VK_R);
        panelBotoes.add(buttonLimpaValor);
        buttonProibirTodos.setMnemonic(KeyEvent.VK_P);
        panelBotoes.add(buttonProibirTodos);
        buttonLimparProibidos.setMnemonic(KeyEvent.VK_M);
        panelBotoes.add(buttonLimparProibidos);
        buttonAtualizarPrecoAumentar.setMnemonic(KeyEvent.VK_U);
        panelBotoes.add(buttonAtualizarPrecoAumentar);
        c.gridy++;
        buttonAtualizarPrecoDiminuir.setMnemonic(KeyEvent.VK_D);
        panelBotoes.add(buttonAtualizarPrecoDiminuir);
        panelCentral.add(panelBotoes, c);
        c.gridy++;
        JPanel esquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        esquerda.add(checkIgnorarMaterial);
        esquerda.add(checkIgnorarMetodologia);
        panelBotoesJanela.add(esquerda, BorderLayout.WEST);

        JPanel direita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        direita.add(buttonOK);
        direita.add(buttonCancelar);
        panelBotoesJanela.add(direita, BorderLayout.EAST);

        panelCentral.add(panelBotoesJanela, c);

        Funcoes.montaEnter(panelCentral);
        // One width per header column, ten in all, matching the ten header names.
        modelo.setColumnSize(new int[]{70, 40, 0, 140, 105, 60, 40, 70, 70, 40}, tableExames);

        // Double-click loads the row into the editor, except on column 9, where the click toggles
        // the Proibir check box instead.
        tableExames.addMouseListener(new MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2 && tableExames.getSelectedColumn() < 9) {
                    alterarLinha(tableExames.getSelectedRow());
                }
            }
        });

        tableExames.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Space is consumed so the table's own key binding doesn't act on it, and
                // alterarLinha runs later on the event thread once the key event is done.
                if (e.getKeyCode() == KeyEvent.VK_SPACE && tableExames.getSelectedRow() > -1) {
                    e.consume();
                    SwingUtilities.invokeLater(() -> alterarLinha(tableExames.getSelectedRow()));
                } else if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaAvancada();
                }
            }
        });

        textLocalizar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaAvancada();
                } else {
                    // keyPressed fires before the character reaches the field, so the typed
                    // character is appended to the current text when it isn't blank; the search
                    // runs on colunaOrdenada and selects and scrolls to the row it returns.
                    int pos = modelo.localizarParcial(colunaOrdenada, textLocalizar.getText() + (Funcoes.textoVazio(
                            String.valueOf(e.getKeyChar())) ? "" : String.valueOf(e.getKeyChar())));
                    if (pos > -1) {
                        tableExames.setRowSelectionInterval(pos, pos);
                        tableExames.scrollRectToVisible(tableExames.getCellRect(pos, 0, true));
                    }
                }
            }
        });

        // Selecting all on focus lets the next typed value replace the old one.
        textPercentual.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textPercentual.selectAll();
            }
        });
        textCusto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textCusto.selectAll();
            }
        });
        // keyReleased runs after the field holds the new text, so the total shown follows what was
        // just typed.
        textPercentual.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                mostraTotal();
            }
        });
        textCusto.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                mostraTotal();
            }
        });
        // Picking another porte also recomputes the editor total.
        comboPorte.addActionListener(e -> mostraTotal());

        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textCodigoCBHPM);
        // Applies the initial sort on column 0, the starting value of colunaOrdenada.
        modelo.ordenarColuna(colunaOrdenada);
    }

    /**
     * F2 search: asks for an exam, re-sorts by column 0 and selects the row holding that code;
     * nothing changes when the search returns null or the code is not in the grid.
     */
    private void pesquisaAvancada() {
        Hashtable resultado = Pesquisas.exameAMB(this, false, false);
        if (resultado != null) {
            String codigo = resultado.get("exa_codigo").toString();
            modelo.ordenarColuna(0);
            int pos = modelo.localizar(0, codigo);
            if (pos > -1) {
                tableExames.setRowSelectionInterval(pos, pos);
                tableExames.scrollRectToVisible(tableExames.getCellRect(pos, 0, true));
            }
        }
    }

    public boolean getOK() {
        return ok;
    }

    /**
     * Dispatches the button clicks; OK and Cancelar are not matched by any earlier test and end up
     * in the last branch.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonAlterar) {
            alterarPreco();
        } else if (e.getSource() == buttonLimpaAMB) {
            // Limpar Códigos blanks only the CBHPM code column.
            limpaValores(new int[]{COLUNA_CODIGO_CBHPM}, "Códigos");
        } else if (e.getSource() == buttonLimpaValor) {
            // Limpar Valores blanks custo, percentual, porte and total but keeps the code and
            // Proibir.
            limpaValores(new int[]{COLUNA_CUSTO, COLUNA_PERCENTUAL, COLUNA_PORTE, COLUNA_TOTAL}, "Percentuais/Portes/Custos");
        } else if (e.getSource() == buttonAtualizar) {
            atualizar();
        } else if (e.getSource() == buttonProibirTodos) {
            // Proceeds only when the confirmation returns YES_OPTION. Every row gets Proibir set,
            // and all rows except new ones (2) are marked altered (3).
            if (Funcoes.mensagem(this, "Confirma a proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    modelo.setValueAt(true, i, COLUNA_PROIBIR);
                    if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
                        modelo.setValueAt(3, i, COLUNA_SITUACAO);
                    }
                }
            }
        } else if (e.getSource() == buttonLimparProibidos) {
            if (Funcoes.mensagem(this, "Confirma a remoção da proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    modelo.setValueAt(false, i, COLUNA_PROIBIR);
                    if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
                        modelo.setValueAt(3, i, COLUNA_SITUACAO);
                    }
                }
            }
        } else if (e.getSource() == buttonAtualizarPrecoAumentar || e.getSource() == buttonAtualizarPrecoDiminuir) {
            boolean isDiminuirPercentual = e.getSource() == buttonAtualizarPrecoDiminuir;
            SolicitarPercentual sp = SolicitarPercentual.novaInstancia(this);
            if (sp != null) {
                // The dialog's only-selected option starts checked when more than one row is
                // selected.
                sp.setApenasExamesSelecionados(tableExames.getSelectedRowCount() > 1);
                sp.setVisible(true);
                // Nothing changes unless the dialog is confirmed with a percentual above zero.
                if (sp.ok() && sp.getPercentual() > 0) {
                    // Targets the selected rows when the option is on and at least one row is
                    // selected; otherwise every row index in order.
                    int[] linhas = new int[modelo.getRowCount()];
                    if (sp.isApenasExamesSelecionados() && tableExames.getSelectedRowCount() > 0) {
                        linhas = tableExames.getSelectedRows();
                    } else {
                        for (int i = 0; i < modelo.getRowCount(); i++) {
                            linhas[i] = i;
                        }
                    }
                    for (int i : linhas) {
                        // Rows with blank or non-numeric custo are skipped; only custo is scaled,
                        // then the total is recomputed from the row's unchanged percentual, its
                        // porte looked up in the combo, and the UCO label.
                        if (!Funcoes.textoVazio(modelo.getValueAt(i, COLUNA_CUSTO).toString()) &&
                                Funcoes.isNumeric(modelo.getValueAt(i, COLUNA_CUSTO).toString())) {
                            // The current custo is stripped of display formatting and brought to
                            // CASAS places before the percent is applied.
                            BigDecimal valorAtual = new BigDecimal(Funcoes.limpaDecimal(modelo.getValueAt(i, COLUNA_CUSTO).toString())).setScale(CASAS, ROUND);
                            // calculaPercentual receives the decrease flag and the dialog's
                            // cents-rounding choice, and works at CASAS places.
                            BigDecimal valor = Funcoes.calculaPercentual(sp.getPercentual(), valorAtual.doubleValue(), sp.isArredondarCentavos(), isDiminuirPercentual, CASAS);
                            // Formatted back with the custo mask before the total calculation
                            // reads it from the cell.
                            modelo.setValueAt(Funcoes.formataDecimal(textCusto.getMaskDecimal(), valor.doubleValue()), i, COLUNA_CUSTO);
                            String percentual = modelo.getValueAt(i, COLUNA_PERCENTUAL).toString();
                            String custo = modelo.getValueAt(i, COLUNA_CUSTO).toString();
                            String porte = modelo.getValueAt(i, COLUNA_PORTE) != null ? modelo.getValueAt(i, COLUNA_PORTE).toString() : "";
                            modelo.setValueAt(Funcoes.formataDecimal(calculaTotalExame(percentual, custo,
                                    labelVlrUCO.getText(), porte)), i, COLUNA_TOTAL);
                            // Only rows whose custo was actually changed get marked altered, and
                            // new rows keep situação 2.
                            if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
                                modelo.setValueAt(3, i, COLUNA_SITUACAO);
                            }
                        }
                    }
                }
            }
        } else {
            // ok becomes true only for buttonOK; hiding the dialog ends the modal wait in the
            // caller.
            ok = e.getSource() == buttonOK;
            setVisible(false);
        }
    }

    /**
     * Adds a zeroed row with situação 2 for each combination from the service that the grid lacks;
     * existing rows stay untouched, and the success message shows even when the list is empty. An
     * exception is shown and stops the loop, keeping rows already added.
     */
    private void atualizar() {
        ArrayList<DetalheTabelaPrecoMetodologiaVO> listaExames = null;
        try {
            if (Variaveis.temServidorAplicativoConfigurado()) {
                listaExames = service.carregarListaExamesMetodologiaAPI(Variaveis.filialPadrao);
            } else {
                listaExames = service.carregarListaExamesMetodologiaJDBC(Variaveis.filialPadrao);
            }

            if (listaExames != null && !listaExames.isEmpty()) {
                for (DetalheTabelaPrecoMetodologiaVO exame : listaExames) {
                    // Built from getMatColeta's code, description and abbreviation so the new row
                    // displays like loaded ones.
                    DadosMaterial material = new DadosMaterial(
                            exame.getMatColeta().getCodigo(),
                            exame.getMatColeta().getDescricao(),
                            false,
                            false
                    );
                    material.setAbreviatura(exame.getMatColeta().getAbreviatura());
                    material.setShowAbreviatura(true);

                    if (material != null) {
                        // Skips combinations already in the grid, whether loaded or added before,
                        // so pressing Atualizar again adds nothing new.
                        if (!achaExame(exame.getExame().getCodigo(), material, exame.getMetodologia().getCodigo())) {
                            modelo.addLine(new Object[]{
                                    exame.getExame().getCodigo(),
                                    material,
                                    exame.getExame().getDescricao(),
                                    exame.getMetodologia().getDescricao(),
                                    "",          // Código AMB vazio
                                    "0,00",      // Percentual
                                    "",          // Porte vazio
                                    "0,00",      // Custo
                                    "0,00",      // Total
                                    false,       // Proibir
                                    2,           // Situação
                                    exame.getMetodologia().getCodigo()
                            });
                        }
                    }
                }
            }
            Funcoes.mensagem(this, "A atualização de preços dos exames foi concluída com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível atualizar os exames\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Linear scan matching exam code ignoring case, material code and methodology code, so
     * atualizar performs up to rows × catalog entries comparisons.
     */
    private boolean achaExame(String exame, DadosMaterial material, int metodologia) {
        for (int i = 0; i < modelo.getRowCount(); i++) {
            String exameAux = modelo.getValueAt(i, 0).toString();
            DadosMaterial materialAux = (DadosMaterial) modelo.getValueAt(i, 1);
            int metodologiaAux = (Integer) modelo.getValueAt(i, COLUNA_CODIGO_METODOLOGIA);
            if (exameAux.equalsIgnoreCase(exame) && materialAux.getCodigo() == material.getCodigo() &&
                    metodologiaAux == metodologia) {
                return true;
            }
        }
        return false;
    }

    /**
     * After confirmation blanks the given columns on every row and marks each row altered unless
     * it is new; a column at or past getColumnCount is skipped.
     */
    private void limpaValores(int[] colunas, String textoLimpar) {
        if (Funcoes.mensagem(this, "Confirma a remoção dos valores da coluna " + textoLimpar + "?",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            for (int i = 0; i < modelo.getRowCount(); i++) {
                for (int c : colunas) {
                    if (c < modelo.getColumnCount()) {
                        modelo.setValueAt("", i, c);
                    }
                }
                if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
                    modelo.setValueAt(3, i, COLUNA_SITUACAO);
                }
            }
        }
    }

    /**
     * Loads one row into the editor and remembers it in linhaAlterada; a row whose porte is blank
     * or not in the combo leaves the combo on its previous selection.
     */
    private void alterarLinha(int linha) {
        if (linha > -1) {
            labelVlrCodigo.setText((String) modelo.getValueAt(linha, COLUNA_CODIGO_EXAME));
            labelVlrMaterial.setText(((DadosMaterial) modelo.getValueAt(linha, COLUNA_MATERIAL)).getAbreviatura());
            labelVlrExame.setText((String) modelo.getValueAt(linha, COLUNA_DESCRICAO_EXAME));
            labelVlrMetodologia.setText((String) modelo.getValueAt(linha, COLUNA_DESCRICAO_METODOLOGIA));
            textCodigoCBHPM.setText((String) modelo.getValueAt(linha, COLUNA_CODIGO_CBHPM));
            textPercentual.setText((String) modelo.getValueAt(linha, COLUNA_PERCENTUAL));
            String porte = modelo.getValueAt(linha, COLUNA_PORTE) != null ? modelo.getValueAt(linha, COLUNA_PORTE).toString() : "";
            if (!Funcoes.textoVazio(porte) && pegaPorte(porte) != null) {
                comboPorte.setSelectedItem(pegaPorte(porte));
            }
            textCusto.setText(modelo.getValueAt(linha, COLUNA_CUSTO).toString());
            labelVlrTotal.setText(modelo.getValueAt(linha, COLUNA_TOTAL).toString());
            linhaAlterada = linha;
            ScreenUtil.requisitarFoco(textCodigoCBHPM);
        }
    }

    /**
     * Recomputes the editor total from the typed percentual and custo, the UCO label and the
     * selected porte.
     */
    private void mostraTotal() {
        PorteTabelaCBHPM p = (PorteTabelaCBHPM) comboPorte.getSelectedItem();
        labelVlrTotal.setText(Funcoes.formataDecimal(TabelaPrecoUtil.calculaTotalExameTipoCBHPM(
                textPercentual.getText(), textCusto.getText(), labelVlrUCO.getText(), p).doubleValue()));
    }

    /**
     * Returns 0 when the porte text is blank or not in the combo, even if custo and UCO alone
     * would give a value.
     */
    private double calculaTotalExame(String percentual, String custo, String uco, String porte) {
        PorteTabelaCBHPM p = pegaPorte(porte);
        if (p == null) {
            return 0;
        }
        return TabelaPrecoUtil.calculaTotalExameTipoCBHPM(percentual, custo, uco, p);
    }

    /**
     * Kept only as formatted label text; each later total calculation parses this text back.
     */
    public void setValorUCO(double uco) {
        labelVlrUCO.setText(Funcoes.formataDecimal(uco));
    }

    /**
     * Writes the editor values into the loaded row and, depending on the checkboxes, into other
     * rows with the same exam code, then clears the editor. Example: with only the material box
     * checked and row 5 loaded, every row with that exam code and the same methodology description
     * also gets the new values, whatever its material.
     */
    private void alterarPreco() {
        /*
         * o início é das linhas: -1 se nenhum exame está marcado para alterar -
         * outro valor se apenas um exame está selecionando
         */
        ArrayList<Integer> linhas = new ArrayList<Integer>();

        // With no row loaded and no box checked the list stays empty, so only the editor is
        // cleared.
        if (linhaAlterada > -1) {
            linhas.add(linhaAlterada);
        }
        // fim das marcações base...
        if (checkIgnorarMaterial.isSelected() && checkIgnorarMetodologia.isSelected()) {
            // marca todas by Código
            for (int i = 0; i < modelo.getRowCount(); i++) {
                if (modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString().equals(labelVlrCodigo.getText())) {
                    // indexOf keeps the loaded row, already in the list, from being added a second
                    // time.
                    if (linhas.indexOf(i) < 0) {
                        linhas.add(i);
                    }
                }
            }
        } else if (checkIgnorarMaterial.isSelected()) {
            // marca todas by Código e descrição da metodologia
            for (int i = 0; i < modelo.getRowCount(); i++) {
                if (modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString().equals(labelVlrCodigo.getText())) {
                    if (linhas.indexOf(i) < 0) {
                        if (modelo.getValueAt(i, COLUNA_DESCRICAO_METODOLOGIA).toString().equals(labelVlrMetodologia
                                .getText())) {
                            if (linhas.indexOf(i) < 0) {
                                linhas.add(i);
                            }
                        }
                    }
                }
            }
        } else if (checkIgnorarMetodologia.isSelected()) {
            // marca todas by Código e material
            for (int i = 0; i < modelo.getRowCount(); i++) {
                if (modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString().equals(labelVlrCodigo.getText())) {
                    if (linhas.indexOf(i) < 0) {
                        // Compares the material cell's toString with the abbreviation that
                        // alterarLinha put in labelVlrMaterial.
                        if (modelo.getValueAt(i, COLUNA_MATERIAL).toString().equals(labelVlrMaterial.getText())) {
                            if (linhas.indexOf(i) < 0) {
                                linhas.add(i);
                            }
                        }
                    }
                }
            }
        }
        for (int linha : linhas) {
            modelo.setValueAt(textCodigoCBHPM.getText(), linha, COLUNA_CODIGO_CBHPM);
            // The porte written is the text of the combo's current selection.
            modelo.setValueAt(comboPorte.getSelectedItem().toString(), linha, COLUNA_PORTE);
            // Comma is swapped for a dot before parsing; text that still isn't numeric, blank
            // included, is stored as 0,00.
            if (!Funcoes.isNumeric(textPercentual.getText().replaceAll(",", "."))) {
                modelo.setValueAt("0,00", linha, COLUNA_PERCENTUAL);
            } else {
                modelo.setValueAt(Funcoes.formataDecimal(textPercentual.getMaskDecimal(),
                        Double.parseDouble(textPercentual.getText().replaceAll(",", "."))), linha, COLUNA_PERCENTUAL);
            }
            if (!Funcoes.isNumeric(textCusto.getText().replaceAll(",", "."))) {
                modelo.setValueAt("0,00", linha, COLUNA_CUSTO);
            } else {
                modelo.setValueAt(Funcoes.formataDecimal(textCusto.getMaskDecimal(),
                        Double.parseDouble(textCusto.getText().replaceAll(",", "."))), linha, COLUNA_CUSTO);
            }
            // The total is copied from the editor label, last set by mostraTotal or alterarLinha,
            // so every written row gets that same total.
            modelo.setValueAt(labelVlrTotal.getText(), linha, COLUNA_TOTAL);
            if (modelo.getValueAt(linha, COLUNA_SITUACAO) != null && !modelo.getValueAt(linha, COLUNA_SITUACAO).toString().equals("2")) {
                modelo.setValueAt(3, linha, COLUNA_SITUACAO);
            }
        }
        // Clearing these labels also clears the code, material and methodology texts that the
        // checkbox matching compares against.
        labelVlrCodigo.setText("");
        labelVlrMaterial.setText("");
        labelVlrExame.setText("");
        labelVlrMetodologia.setText("");
        textPercentual.clear();
        textCodigoCBHPM.clear();
        textCusto.clear();
        labelVlrTotal.setText("");
        // After this reset the next apply needs a row loaded again through double-click or Space.
        linhaAlterada = -1;
        ScreenUtil.requisitarFoco(tableExames);
    }
}
