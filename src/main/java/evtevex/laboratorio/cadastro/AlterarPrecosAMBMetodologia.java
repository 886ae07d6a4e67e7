/*
 * Provides a modal dialog for editing the AMB code, price and "forbidden" flag of each exam /
 * material / methodology row of one price table. Rows come in through setTabela, which runs a JDBC
 * query, or through setPrecos, which takes a caller's list; atualizar can append the combinations
 * that are still missing. The user changes rows through the fields above the grid (alterarPreco),
 * the bulk buttons, or a percentage adjustment, and each of these writes a situation code into the
 * row: 1 when loaded, 2 when appended by atualizar, and 3 when changed. A row at 2 keeps 2. The
 * caller shows the dialog, which blocks because it is modal, and afterwards reads getOK and
 * getPrecosAlterados.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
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

/**
 * The dialog is the ActionListener for its own buttons, because each one is created through
 * ComponenteFactory with this as the listener; every click arrives in actionPerformed.
 */
class AlterarPrecosAMBMetodologia extends JDialog implements ActionListener {
    /**
     * Indices into modelo. Columns 0–6 match the seven header names; 7 (situation) and 8
     * (methodology code) are extra values that every addLine in this class passes in this same
     * nine-value order.
     */
    private final int COLUNA_CODIGO_EXAME       = 0;
    private final int COLUNA_MATERIAL           = 1;
    private final int COLUNA_DESCRICAO_EXAME    = 2;
    private final int COLUNA_DESCRICAO_METODOLOGIA = 3;
    private final int COLUNA_AMB                = 4;
    private final int COLUNA_VALOR              = 5;
    private final int COLUNA_PROIBIR            = 6;
    private final int COLUNA_SITUACAO           = 7;
    private final int COLUNA_CODIGO_METODOLOGIA = 8;

    /**
     * CASAS is the scale applied to the current value before a percentage change. ROUND is read
     * from ParametrosGerais once, when the dialog is constructed.
     */
    private int CASAS = 4;
    private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    // Botões
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    /**
     * Also labelled "OK", but it applies the AMB and value fields to grid rows through
     * alterarPreco instead of closing the dialog; montaTela gives it mnemonic K, while the closing
     * OK uses O.
     */
    private JButton buttonAlterar = ComponenteFactory.novoJButton("OK", this);
    private JButton buttonLimpaAMB = ComponenteFactory.novoJButton("Limpar AMB", this);
    private JButton buttonLimpaValor = ComponenteFactory.novoJButton("Limpar valores", this);
    private JButton buttonAtualizar = ComponenteFactory.novoJButton("Atualizar exames", this);
    private JButton buttonProibirTodos = ComponenteFactory.novoJButton("Proibir todos", this);
    private JButton buttonLimparProibidos = ComponenteFactory.novoJButton("Limpar proibidos", this);
    private JButton buttonAtualizarPrecoAumentar = ComponenteFactory.novoJButton("Aumentar percentual", this);
    private JButton buttonAtualizarPrecoDiminuir = ComponenteFactory.novoJButton("Diminuir percentual", this);

    // CheckBoxes
    private JCheckBox checkIgnorarMaterial = ComponenteFactory.novoJCheckBox("Alterar preço ignorando material", 'x');
    private JCheckBox checkIgnorarMetodologia = ComponenteFactory.novoJCheckBox("Alterar preço ignorando metodologia", 'l');

    // Modelo/Tabela
    private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Código", "Mat.", "Exame", "Metodologia", "AMB", "Valor", "Proibir"}){
            // Column 6 is reported as Boolean so the grid draws and edits "Proibir" as a checkbox;
            // columns 7 and 8 are Integer, to match the values the loaders store.
            @Override
            public Class getColumnClass ( int col ) {
                switch ( col ) {
                case 0: return String.class;
                case 1: return String.class;
                case 2: return String.class;
                case 3: return String.class;
                case 4: return String.class;
                case 5: return String.class;
                case 6: return Boolean.class;
                case 7: return Integer.class;
                case 8: return Integer.class;
                default:  return String.class;
                }
            }

            @Override
            public boolean isCellEditable ( int row, int col ) {
                // Calling this has a side effect: it marks the row as changed (3) unless it is
                // already 2, and a null situation is also set to 3. Only column 6 can be edited in
                // the grid; AMB and value are changed through the fields above it.
                if (modelo.getValueAt(row, COLUNA_SITUACAO) == null || !modelo.getValueAt(row, COLUNA_SITUACAO).toString().equals("2"))
                    modelo.setValueAt(3, row, COLUNA_SITUACAO);
                return col == COLUNA_PROIBIR;
            }
        };

    private JTable tableExames = new JTable(modelo);
    private TTextField textAMB = new TTextField(14,TTextField.CODIGO_PROCEDIMENTO),
            textValor = new TTextField(10,TTextField.DECIMAL),
            textLocalizar = ComponenteFactory.novoTTextField(100, 3, new Dimension(70, 20), new Dimension(70, 20), null, null, null);

    private JLabel labelVlrCodigo = new JLabel(),
                   labelVlrMaterial = new JLabel(),
                   labelVlrExame = new JLabel(),
                   labelVlrMetodologia = new JLabel(),
                   labelLocalizar = new JLabel("Localizar:"),
                   labelCodigo = new JLabel("Código"),
                   labelMaterial = new JLabel("Mat."),
                   labelExame = new JLabel("Exame"),
                   labelAmb = new JLabel("AMB"),
                   labelValor = new JLabel("Valor"),
                   labelMetodologia = new JLabel("Metodologia");

    private JPanel panelLocalizar = new JPanel(new BorderLayout()),
                   panelBotoes = new JPanel(new GridLayout(2,3)),
                   panelBotoesJanela = new JPanel(new BorderLayout());

    /**
     * codigoTabela -1 means no table is set, so buscaDados does nothing. linhaAlterada -1 means no
     * row is loaded into the editor. colunaOrdenada is written by the header click listener and
     * read by the Localizar search.
     */
    private boolean ok = false;
    private int codigoTabela = -1,
                linhaAlterada = -1,
                colunaOrdenada = 0;

    private TabelaPrecoService service = new TabelaPrecoService();

    /**
     * Returns null when the owner is neither a JFrame nor a JDialog, which includes a null owner,
     * so callers must check the result.
     */
    public static AlterarPrecosAMBMetodologia novaInstancia(Window owner) {
        if (owner instanceof JFrame) {
            return new AlterarPrecosAMBMetodologia((Frame) owner);
        } else if (owner instanceof JDialog) {
            return new AlterarPrecosAMBMetodologia((Dialog) owner);
        }
        return null;
    }

    public AlterarPrecosAMBMetodologia(Frame owner) {
        super(owner, "Alterar preços de exames");
        montaTela();
    }

    public AlterarPrecosAMBMetodologia(Dialog owner) {
        super(owner, "Alterar preços de exames");
        montaTela();
    }

    /**
     * Stores the table code and immediately reloads the grid from the database, replacing every
     * row.
     */
    public void setTabela(int codigoTabela) {
        this.codigoTabela = codigoTabela;
        buscaDados();
    }

    /**
     * Replaces every row with the given list. The value is formatted for display, and the
     * situation is carried over, so passing back what getPrecosAlterados returned restores the
     * rows with their 1/2/3 marks.
     */
    public void setPrecos(ArrayList<PrecosAlterados> precos) {
        modelo.clear();
        for (PrecosAlterados p : precos) {
            modelo.addLine(new Object[] { p.getCodigoExame(), p.getMaterial(), p.getDescricaoExame(),
                            p.getDescricaoMetodologia(), p.getCodigoAMB(), Funcoes.formataDecimal(p.getValorCusto()), p.isProibido(), p.getSituacaoPreco(),
                            p.getCodigoMetodologia() });
        }
    }

    /**
     * Returns every row, not only the changed ones; the situation field tells loaded (1), added
     * (2) and changed (3) rows apart. A null, empty or non-numeric value cell becomes 0.0; for
     * example "" gives 0.0.
     */
    public ArrayList<PrecosAlterados> getPrecosAlterados() {
        ArrayList<PrecosAlterados> precos = new ArrayList<PrecosAlterados>();
        for (int i = 0; i < modelo.getRowCount(); i++ ) {
            String codigoExame = modelo.getValueAt(i, 0).toString();
            // The casts require column 1 to hold a DadosMaterial, column 6 a Boolean and column 7
            // an Integer or null, as all loaders in this class store them.
            DadosMaterial dadosMaterial = (DadosMaterial) modelo.getValueAt(i, 1);
            String descricaoExame = modelo.getValueAt(i, 2).toString();
            String amb = modelo.getValueAt(i, 4) != null ? modelo.getValueAt(i, 4).toString() : null;
            Double valor = modelo.getValueAt(i, 5) != null && Funcoes.isNumeric(modelo.getValueAt(i, 5).toString()) ? Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, 5).toString())) : 0.0;
            Boolean proibir = (Boolean) modelo.getValueAt(i, 6);
            Integer situacao = (Integer) modelo.getValueAt(i, 7);
            Integer codigoMetodologia = modelo.getValueAt(i, 8) != null ? (Integer) modelo.getValueAt(i, 8) : null;
            String descricaoMetodologia = modelo.getValueAt(i, 3) != null ? modelo.getValueAt(i, 3).toString() : null;
            precos.add(new PrecosAlterados(codigoExame, dadosMaterial, descricaoExame, amb,  valor,  proibir,  situacao, codigoMetodologia, descricaoMetodologia ));
        }
        return precos;
    }

    /**
     * Sends a GET to /tabelapreco/precosambmetodologia with filial and tabela as query parameters
     * and parses the body as a JSON array. A non-2xx status, a null body or a body that declares
     * zero length raises IOException. try-with-resources closes the response on every path.
     */
    public static JSONArray consultarTabelaPreco(int filial, int tabela) throws Exception {
        HttpUrl url = HttpUrl.parse(ServidorAplicativoUtil.construirUrl("/tabelapreco/precosambmetodologia"))
            .newBuilder()
            .addQueryParameter("filial", String.valueOf(filial))
            .addQueryParameter("tabela", String.valueOf(tabela))
            .build();
        Request request = ServidorAplicativoUtil.construirRequestGet(url, Variaveis.login, TabelaPreco.getModuloAcesso());

        try (Response response = ServidorAplicativoUtil.getClienteHttp().newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Falha na requisição HTTP: " + response.code() + " - " + response.message());

            ResponseBody body = response.body();
            if (body == null || body.contentLength() == 0) {
                throw new IOException("Resposta sem corpo (body nulo)");
            }
            String jsonString = body.string();
            return new JSONArray(jsonString);
        } catch (Exception e) {
            throw e;
        }
    }

    private void buscaDadosAPI() throws Exception {
        if (codigoTabela == -1)
            return;

        // The branch is taken from Variaveis.filialPadrao, which must parse as an int, otherwise
        // NumberFormatException is thrown before any request.
        JSONArray json = consultarTabelaPreco(Integer.parseInt(Variaveis.filialPadrao), codigoTabela);

        // Appends rows without clearing modelo first. Each item needs a material object with
        // codigo and descricao and a metodologia object; a missing abbreviation falls back to "".
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            DadosMaterial material = new DadosMaterial(item.getJSONObject("material").getInt("codigo"), item.getJSONObject("material").getString("descricao"), true, false);
            material.setAbreviatura(item.getJSONObject("material").optString("abreviatura", ""));
            material.setShowAbreviatura(true);

            modelo.addLine(new Object[]{item.optString("codigoExame"),
                                        material,
                                        item.optString("descricaoExame"),
                                        item.optJSONObject("metodologia").optString("descricao"),
                                        item.optString("codigoAMB"),
                                        Funcoes.textoVazio(item.optString("valor")) ? "" : Funcoes.formataDecimal(Double.parseDouble(item.optString("valor").replace(",", ".")),2),
                                        item.optBoolean("proibido"),
                                        1,
                                        item.optJSONObject("metodologia").optInt("codigo")});
        }
    }

    /**
     * JDBC counterpart of the API loader. It clears the grid and then fills it with every detail
     * row of the current branch and table, marking each row situation 1.
     */
    private void buscaDados() {
        if (codigoTabela == -1)
            return;

        modelo.clear();
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append(" select dtm.exa_codigo ");
        buf.append("       ,dtm.mco_codigo ");
        buf.append("       ,dtm.dtm_proibido ");
        buf.append("       ,dtm.dtm_valor ");
        buf.append("       ,dtm.dtm_codamb ");
        buf.append("       ,exa.exa_descricao ");
        buf.append("       ,met.met_codigo ");
        buf.append("       ,met.met_descricao ");
        buf.append("   from detalhetabelaprecometodologia dtm ");
        buf.append("   join exames exa on dtm.fil_codigo = exa.fil_codigo and dtm.exa_codigo = exa.exa_codigo ");
        buf.append("   join metodologia met on dtm.fil_codigo = met.fil_codigo and dtm.met_codigo = met.met_codigo ");
        // Filial and table code are appended directly into the SQL text; the ORDER BY (exam,
        // material code, methodology description) sets the initial row order.
        buf.append("  where dtm.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and dtm.tpe_codigo = ").append(codigoTabela);
        buf.append("  order by dtm.exa_codigo ");
        buf.append("          ,dtm.mco_codigo ");
        buf.append("          ,met.met_descricao ");

        try{
            ResultSet rs = Conexao.executeQuery(st, buf);

            while (rs.next()){
                // The material is looked up once per result row through ExameUtil, and its
                // abbreviation is switched on for display in the grid.
                DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo"));
                material.setShowAbreviatura(true);

                modelo.addLine(new Object[] { rs.getString("exa_codigo"),
                    material,
                    rs.getString("exa_descricao"),
                    rs.getString("met_descricao"),
                    DBUtil.campoNull(rs.getString("dtm_codamb")) ? "" : rs.getString("dtm_codamb"),
                    DBUtil.campoNull(rs.getString("dtm_valor")) ? "" : Funcoes.formataDecimal(rs.getDouble("dtm_valor")),
                    rs.getBoolean("dtm_proibido"),
                    1,
                    rs.getInt("met_codigo") });
            }
        } catch (Exception e) {
            // On failure the error is shown, and rows already added stay in the grid. The finally
            // block closes the statement whether or not the query succeeded.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Lays out the dialog in this order: caption labels, then the read-only labels with the AMB
     * and value fields and the apply button, then the table, the Localizar bar, the bulk buttons,
     * and a bottom bar with the checkboxes and OK/Cancelar. It then wires the mouse, key and focus
     * listeners.
     */
    private void montaTela(){
        // Propriedades da tabela de exames e suas células
        tableExames.setToolTipText("F2 - Pesquisa avançada");

        // Ordena colunas
        tableExames.getTableHeader().addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked ( MouseEvent e ) {
                    // Sorting is delegated to modelo; the resulting column is stored so that typed
                    // searches look in the column the grid is currently sorted by.
                    modelo.mouseClicked(e);
                    colunaOrdenada = modelo.getColunaOrdenacao();
                }
            });

        JPanel panelCentral = new JPanel(new GridBagLayout());
        setLayout(new BorderLayout());
        add(panelCentral, BorderLayout.CENTER);
        panelCentral.setBorder(ScreenUtil.criarBordaVazia());

        // Being modal, setVisible(true) blocks the caller until actionPerformed hides the dialog.
        setModal(true);
        setSize(new Dimension(750, 550));
        setResizable(false);
        // Bordas variáveis
        ScreenUtil.setBorda(new Component[] {labelVlrCodigo, labelVlrMaterial, labelVlrExame, labelVlrMetodologia},  new TitledBorder(""));
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 0, 1);
        // Labels fixos dos valores alteráveis
        panelCentral.add(labelCodigo, 			c); c.gridx++;
        panelCentral.add(labelMaterial, 		c); c.gridx++;
        panelCentral.add(labelExame, 			c); c.gridx++;
        panelCentral.add(labelMetodologia, 		c); c.gridx++;
        labelAmb.setDisplayedMnemonic('A');
        labelAmb.setLabelFor(textAMB);
        panelCentral.add(labelAmb, c); c.gridx++;

        labelValor.setDisplayedMnemonic('V');
        labelValor.setLabelFor(textValor);
        panelCentral.add(labelValor, c); c.gridx = 0;

        c.gridy++;
        // Valores alteráveis
        labelVlrCodigo.setMinimumSize(new Dimension(70, 20));
        labelVlrCodigo.setPreferredSize(new Dimension(70, 20));
        panelCentral.add(labelVlrCodigo, c); c.gridx++;
        labelVlrMaterial.setMinimumSize(new Dimension(40, 20));
        labelVlrMaterial.setPreferredSize(new Dimension(40, 20));
        panelCentral.add(labelVlrMaterial, c); c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrExame.setMinimumSize(new Dimension(20, 20));
        labelVlrExame.setPreferredSize(new Dimension(20, 20));
        panelCentral.add(labelVlrExame, c); c.gridx++;
        
        labelVlrMetodologia.setMinimumSize(new Dimension(20, 20));
        labelVlrMetodologia.setPreferredSize(new Dimension(20, 20));
        panelCentral.add(labelVlrMetodologia, c); c.gridx++;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        // Alteração de amb e valor
        textAMB.setPreferredSize(new Dimension(120, 20));
        textAMB.setMinimumSize(new Dimension(120, 20));
        panelCentral.add(textAMB, c); c.gridx++;
        textValor.setPreferredSize(new Dimension(80, 20));
        textValor.setMinimumSize(new Dimension(80, 20));
        panelCentral.add(textValor, c); c.gridx++;

        // Botão
        buttonAlterar.setPreferredSize(new Dimension(40, 20));
        buttonAlterar.setMinimumSize(new Dimension(40, 20));
        buttonAlterar.setMnemonic('K');
        panelCentral.add(buttonAlterar, c);
        c.gridy++;
        c.gridx = 0;
        // The table spans seven grid cells, the same as the row above (four labels, two fields and
        // the apply button).
        c.gridwidth = 7;
        // Tabela de exames
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        panelCentral.add(new JScrollPane(tableExames), c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0.0;
        // Localizar
        panelLocalizar.add(labelLocalizar, BorderLayout.WEST);
        panelLocalizar.add(textLocalizar, BorderLayout.CENTER);
        labelLocalizar.setDisplayedMnemonic('L');
        labelLocalizar.setLabelFor(textLocalizar);

        panelCentral.add(panelLocalizar, c);
        c.gridy++;
        buttonAtualizar.setMnemonic('t');
        // With a non-zero row count, GridLayout recomputes the columns: 7 buttons in 2 rows gives
        // ceil(7/2) = 4 columns, so two rows of four with one empty slot.
        panelBotoes.add(buttonAtualizar);
        buttonLimpaAMB.setMnemonic('i');
        panelBotoes.add(buttonLimpaAMB);
        buttonLimpaValor.setMnemonic('r');
        panelBotoes.add(buttonLimpaValor);
        buttonProibirTodos.setMnemonic('P');
        panelBotoes.add(buttonProibirTodos);
        buttonLimparProibidos.setMnemonic('m');
        panelBotoes.add(buttonLimparProibidos);
        buttonAtualizarPrecoAumentar.setMnemonic('u');
        panelBotoes.add(buttonAtualizarPrecoAumentar);
        c.gridy += 1;
        buttonAtualizarPrecoDiminuir.setMnemonic('d');
        panelBotoes.add(buttonAtualizarPrecoDiminuir);
        panelCentral.add(panelBotoes, c);
        c.gridy++;
        // Última etapa
        JPanel esquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        esquerda.add(checkIgnorarMaterial);
        esquerda.add(checkIgnorarMetodologia);
        panelBotoesJanela.add(esquerda, BorderLayout.WEST);

        JPanel direita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        direita.add(buttonOK);
        direita.add(buttonCancelar);

        panelBotoesJanela.add(direita, BorderLayout.EAST);

        panelCentral.add(panelBotoesJanela, c);
        Funcoes.montaEnter(panelCentral);// ação nos botões ao pressionar <Enter>

        // Tamanhos e alinhamentos das colunas
        modelo.setColumnSize(new int[] {70, 40, 0, 180, 90, 70, 45}, tableExames);

        // Adiciona ouvinte de duplo clique (alterar linha)
        tableExames.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked ( MouseEvent e ) {
                    // Only a double click loads a row. Clicks in columns 0–5 copy the row into the
                    // editor; the Proibir column is left to its checkbox editor.
                    if( e.getClickCount() != 2 )
                        return;
                    if( tableExames.getSelectedColumn() < COLUNA_PROIBIR )
                        alterarLinha(tableExames.getSelectedRow());
                }
            });

        // Adiciona ouvinte ao teclar Espaço
        tableExames.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed ( final KeyEvent e ) {
                    // Consuming Space stops the table's own handling of the key. invokeLater runs
                    // alterarLinha after the current key event has finished.
                    if (e.getKeyCode() == KeyEvent.VK_SPACE && tableExames.getSelectedRow() > -1) {
                        e.consume();
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run ( ) {
                                    alterarLinha(tableExames.getSelectedRow());
                                }
                            });
                    } else if (e.getKeyCode() == KeyEvent.VK_F2) {
                        pesquisaAvancada();
                    }
                }
            });

        textLocalizar.addKeyListener( new KeyAdapter(){
                @Override
                public void keyPressed ( KeyEvent e ) {
                    if (e.getKeyCode() == KeyEvent.VK_F2) {
                        pesquisaAvancada();
                    } else {
                        // keyPressed fires before the typed character reaches the field, so it is
                        // appended by hand. For example, with "GLI" in the field, pressing C
                        // searches "GLIC" in the sorted column; a match is selected and scrolled
                        // into view, and no match leaves the selection as it was.
                        int pos = modelo.localizarParcial(colunaOrdenada, textLocalizar.getText() + (Funcoes.textoVazio(String.valueOf(e.getKeyChar())) ? "" : String.valueOf(e.getKeyChar())));

                        if (pos > -1) {
                            tableExames.setRowSelectionInterval(pos, pos);
                            tableExames.scrollRectToVisible(tableExames.getCellRect(pos, 0, true));
                        }
                    }
                }
            });

        // Seleciona todo o conteúdo quando o foco está textValor
        textValor.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    // Selecting all on focus means typing replaces the previous value instead of
                    // appending to it.
                    textValor.selectAll();
                }
            });

        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textAMB);

        // colunaOrdenada is still 0 here, so the grid starts sorted by exam code.
        modelo.ordenarColuna(colunaOrdenada);
    }

    private void pesquisaAvancada() {
        // A null result means the search was cancelled. The grid is resorted by code before
        // localizar(0, ...) looks up the chosen exam code in that column.
        Hashtable resultado = Pesquisas.exameAMB(this, false, false);
        if( resultado != null ) {
            String codigo = resultado.get("exa_codigo").toString();
            modelo.ordenarColuna(0);
            int pos = modelo.localizar(0, codigo);

            if( pos > -1 ) {
                tableExames.setRowSelectionInterval(pos, pos);
                tableExames.scrollRectToVisible(tableExames.getCellRect(pos, 0, true));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e){
        // Dispatch by event source; any source not matched by the earlier branches, such as OK or
        // Cancelar, falls through to the final else and closes the dialog.
        if (e.getSource() == buttonAlterar)
            alterarPreco();
        else if (e.getSource() == buttonLimpaAMB)
            limpaValores(COLUNA_AMB, "AMB");
        else if (e.getSource() == buttonLimpaValor)
            limpaValores(COLUNA_VALOR, "Preços");
        else if (e.getSource() == buttonAtualizar)
            atualizar();
        else if (e.getSource() == buttonProibirTodos){
            // Rows with a null situation keep it null.
            if (Funcoes.mensagem(this, "Confirma a proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
                for (int i = 0; i < modelo.getRowCount(); i++ ) {
                  modelo.setValueAt(true, i, COLUNA_PROIBIR);
                  // Marks the row as changed unless it is 2, so rows added by atualizar stay
                  // recognisable as new.
                  if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2"))
                    modelo.setValueAt(3, i, COLUNA_SITUACAO);
                }
        } else if (e.getSource() == buttonLimparProibidos){
            if (Funcoes.mensagem(this, "Confirma a remoção da proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
                for (int i = 0; i < modelo.getRowCount(); i++ ) {
                  modelo.setValueAt(false, i, COLUNA_PROIBIR);
                  if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2"))
                    modelo.setValueAt(3, i, COLUNA_SITUACAO);
                }
        }        else if (e.getSource() == buttonAtualizarPrecoAumentar || e.getSource() == buttonAtualizarPrecoDiminuir){
            boolean isDiminuirPercentual = e.getSource() == buttonAtualizarPrecoDiminuir;

            SolicitarPercentual sp = SolicitarPercentual.novaInstancia(this);
            if (sp != null) {
                // The "only selected exams" option is pre-checked when more than one row is
                // selected.
                sp.setApenasExamesSelecionados(tableExames.getSelectedRowCount() > 1);
                sp.setVisible(true);

                // Cancelling, or entering a percentage of zero or less, leaves every row
                // untouched.
                if (sp.ok() && sp.getPercentual() > 0) {
                    int[] linhas = new int[modelo.getRowCount()];

                    // Selected rows are used only when the option is checked and at least one row
                    // is selected; otherwise the array is filled with every index from 0 to
                    // rowCount-1.
                    if (sp.isApenasExamesSelecionados() && tableExames.getSelectedRowCount() > 0) {
                        linhas = tableExames.getSelectedRows();
                    } else {
                        for(int i = 0; i < modelo.getRowCount(); i++)
                            linhas[i] = i;
                    }

                    for(int i: linhas) {
                          // Empty or non-numeric values are skipped, so a row without a price
                          // keeps its empty cell instead of getting a computed 0.
                          if (modelo.getValueAt(i, COLUNA_VALOR) != null && !Funcoes.textoVazio(modelo.getValueAt(i, COLUNA_VALOR).toString()) && Funcoes.isNumeric(modelo.getValueAt(i, COLUNA_VALOR).toString())) {
                              // The current value is brought to scale CASAS with the configured
                              // rounding; for example 12.3 becomes 12.3000. The new value is
                              // computed with 4 decimals, optional rounding to cents and the
                              // chosen direction, and then formatted with textValor's decimal
                              // mask.
                              BigDecimal valorAtual = new BigDecimal(Funcoes.limpaDecimal(modelo.getValueAt(i, COLUNA_VALOR).toString())).setScale(CASAS, ROUND);
                              BigDecimal valor = Funcoes.calculaPercentual(sp.getPercentual(), valorAtual.doubleValue(), sp.isArredondarCentavos(), isDiminuirPercentual, 4);
                              modelo.setValueAt(Funcoes.formataDecimal(textValor.getMaskDecimal(), valor.doubleValue()), i, COLUNA_VALOR);
                            if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2"))
                              modelo.setValueAt(3, i, COLUNA_SITUACAO);
                          }
                    }
                }
            }
        }
        else{
            // OK and Cancelar reach this branch; ok is true only for OK. The dialog is hidden, not
            // disposed, so the caller can still read its state after setVisible returns.
            ok = e.getSource() == buttonOK;
            setVisible(false);
        }
    }

    /**
     * Fetches every exam / material / methodology combination, from the application server when
     * one is configured and otherwise over JDBC. Combinations that are not yet in the grid are
     * appended with an empty AMB, "0,00", not forbidden, and situation 2. The success message
     * appears after the loop even when the list is null or empty.
     */
    private void atualizar() {
        ArrayList<DetalheTabelaPrecoMetodologiaVO> listaExames = null;
        try {
            if (Variaveis.temServidorAplicativoConfigurado()) {
                listaExames = service.carregarListaExamesMetodologiaAPI(Variaveis.filialPadrao);
            } else {
                listaExames = service.carregarListaExamesMetodologiaJDBC(Variaveis.filialPadrao);
            }

            if (listaExames != null && !listaExames.isEmpty()){
                for (DetalheTabelaPrecoMetodologiaVO exame: listaExames){
                   DadosMaterial material = new DadosMaterial(exame.getMatColeta().getCodigo(), exame.getMatColeta().getDescricao(), false, false);
                   material.setAbreviatura(exame.getMatColeta().getAbreviatura());
                   material.setShowAbreviatura(true);
                   // achaExame scans the whole grid, so each fetched combination costs one pass
                   // over the rows already present.
                   if (material == null || achaExame(exame.getExame().getCodigo(), material, exame.getMetodologia().getCodigo()))
                       continue;

                   modelo.addLine(new Object[]{exame.getExame().getCodigo(),
                                               material,
                                               exame.getExame().getDescricao(),
                                               exame.getMetodologia().getDescricao(),
                                               "",
                                               "0,00",
                                               false,
                                               2,
                                               exame.getMetodologia().getCodigo()
                                               });
                }
            }

            Funcoes.mensagem(this, "A atualização de preços dos exames foi concluída com sucesso.", Funcoes.MENSAGEM_INFORMACAO);

        } catch (Exception e) {
            // Rows appended before the failure remain in the grid; the message combines a fixed
            // text with the exception's message.
            ErrorLogger.mostraMensagem(this, "Não foi possível atualizar os exames\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Matches on the exam code ignoring case, the material code and the methodology code. Every
     * row must hold a DadosMaterial in column 1 and a non-null Integer in column 8, because the
     * code is unboxed to an int.
     */
    private boolean achaExame(String exame, DadosMaterial material, int metodologia){
        for (int i = 0; i < modelo.getRowCount(); i++ ) {
            String exameAux = modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString();
            DadosMaterial materialAux = (DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL);
            int metodologiaAux = (Integer) modelo.getValueAt(i, COLUNA_CODIGO_METODOLOGIA);

            if (exameAux.equalsIgnoreCase(exame) && materialAux.getCodigo() == material.getCodigo() && metodologiaAux == metodologia)
              return true;
        }
        return false;
    }

    private void limpaValores(int coluna, String textoLimpar){
        // Asks for confirmation first, then checks that the column index is within the model.
        // Every row gets "" in that column; for the value column, getPrecosAlterados later turns
        // "" into 0.0.
        if (Funcoes.mensagem(this, "Confirma a remoção dos valores da coluna " + textoLimpar + "?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION &&
           coluna < modelo.getColumnCount()){
            for (int i = 0; i < modelo.getRowCount(); i++ ) {
                modelo.setValueAt("", i, coluna);
                if (modelo.getValueAt(i, COLUNA_SITUACAO) != null && !modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2"))
                    modelo.setValueAt(3, i, COLUNA_SITUACAO);
            }
        }
    }

    /**
     * Copies the row into the read-only labels and the two fields, and remembers its index. The
     * material label shows the abbreviation; alterarPreco later compares these label texts with
     * other rows to find related ones.
     */
    private void alterarLinha(int linha){
        if (linha > -1){
            labelVlrCodigo.setText((String) modelo.getValueAt(linha, COLUNA_CODIGO_EXAME));
            labelVlrMaterial.setText(((DadosMaterial) modelo.getValueAt(linha, COLUNA_MATERIAL)).getAbreviatura());
            labelVlrExame.setText((String) modelo.getValueAt(linha, COLUNA_DESCRICAO_EXAME));
            labelVlrMetodologia.setText((String) modelo.getValueAt(linha, COLUNA_DESCRICAO_METODOLOGIA));

            if (Funcoes.textoVazio(textAMB.getText()) && textAMB.getValue() != null && !Funcoes.textoVazio(textAMB.getValue().toString())){
                textAMB.setText(textAMB.getText());
            } else {
                textAMB.setText((String) modelo.getValueAt(linha, COLUNA_AMB));
            }
            // The value cell is already formatted text, so it goes into the field as it stands.
            textValor.setText((String) modelo.getValueAt(linha, COLUNA_VALOR));
            // Armazena ínidice da linha sendo alterada
            linhaAlterada = linha;
            // Passa foco para o campo da AMB
            ScreenUtil.requisitarFoco(textAMB);
        }
    }

    /**
     * Writes the AMB and value fields into the row loaded by alterarLinha and, depending on the
     * checkboxes, into related rows. If no row is loaded and no checkbox is ticked, nothing in the
     * grid changes, but the fields are still cleared.
     */
    private void alterarPreco() {
        // Linhas que serão alteradas (padrão é a linha de alteração atual e só)
        ArrayList<Integer> linhas = new ArrayList<Integer>();

        if (linhaAlterada > -1)
            linhas.add(linhaAlterada);

        // Se estiver selecionado alterar tudo
        if (checkIgnorarMaterial.isSelected() && checkIgnorarMetodologia.isSelected()) {
            for(int i = 0; i < modelo.getRowCount(); i ++) {
                if (modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString().equals(labelVlrCodigo.getText()) && linhas.indexOf(i) < 0) {
                    linhas.add(i);
                }
            }
        } else if (checkIgnorarMaterial.isSelected() ) {
            for(int i = 0; i < modelo.getRowCount(); i ++) {
                // Ignoring material only: rows must share the exam code and the methodology
                // description shown in the label.
                if (modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString().equals(labelVlrCodigo.getText()) && linhas.indexOf(i) < 0 && modelo.getValueAt(i, COLUNA_DESCRICAO_METODOLOGIA).toString().equals(labelVlrMetodologia.getText()) && linhas.indexOf(i) < 0) {
                    linhas.add(i);
                }
            }
        } else if (checkIgnorarMetodologia.isSelected()) {
            for(int i = 0; i < modelo.getRowCount(); i ++) {
                // Ignoring methodology only: rows must share the exam code, and the material
                // cell's text must equal the material label's text.
                if (modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString().equals(labelVlrCodigo.getText()) && linhas.indexOf(i) < 0 && modelo.getValueAt(i, COLUNA_MATERIAL).toString().equals(labelVlrMaterial.getText()) && linhas.indexOf(i) < 0) {
                    linhas.add(i);
                }
            }
        }

        for(int linha: linhas){
            // The AMB text is written as it stands, so an empty field clears the code in every
            // target row.
            modelo.setValueAt(textAMB.getText(), linha, COLUNA_AMB);
            // Commas become dots before the numeric check. For example "12,5" becomes 12.5 and is
            // then formatted; text that is not numeric, including an empty field, writes "0,00".
            if (!Funcoes.isNumeric(textValor.getText().replaceAll(",", ".")))
                modelo.setValueAt( "0,00", linha, COLUNA_VALOR);
            else
                modelo.setValueAt( Funcoes.formataDecimal(Double.parseDouble(textValor.getText().replaceAll(",", "."))), linha, COLUNA_VALOR);

            if (modelo.getValueAt(linha, COLUNA_SITUACAO) != null && !modelo.getValueAt(linha, COLUNA_SITUACAO).toString().equals("2"))
                modelo.setValueAt(3, linha, COLUNA_SITUACAO);
        }
        // Limpa campos
        labelVlrCodigo.setText("");
        // Clearing the labels and fields, and resetting linhaAlterada, means the next apply needs
        // another row loaded with a double click or Space.
        labelVlrMaterial.setText("");
        labelVlrExame.setText("");
        labelVlrMetodologia.setText("");
        textAMB.clear();
        textValor.clear();
        // Continua na tabela de exames
        linhaAlterada = -1;
        tableExames.grabFocus();
    }

    /**
     * True only when the dialog was last closed with the OK button.
     */
    public boolean getOK(){
        return ok;
    }
}
