/*
 * Shows the exams waiting in an analyzer's interface queue that are still in situation 0, and lets
 * the user send them one at a time, send a batch, or delete them. loadExames builds one SQL query
 * from configuration flags and equipment filters, drops rows whose exam situation or deletion
 * flags exclude them, and turns each remaining row into an Object[] laid out by the column names
 * registered in initTable. It then merges consecutive rows that share a request (or multiguia)
 * code and tube into one row with space-separated exam codes, shows the result in tabelaExames and
 * keeps it in exames. transmiteExames, excluirExame and lote all work from table rows and read
 * hidden columns by name. Because of this, the column list, the row building and the merge code
 * must stay in step. The exr_codigoapoiado flag is set once in the constructor and changes both
 * the query and the row layout.
 */
package evtevex.laboratorio.interfaceamento.abas;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.laboratorio.interfaceamento.componentes.PanelPacienteEnviado;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ExameLote;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Tab titled "Não enviados" that lists pending interface exams, with delete, batch-send and
 * grouped-display controls added on top of the shared tab panel.
 */
public class AbaDefaultNaoEnviados extends PanelAbaAbstrata {

    /**
     * Footer panel filled by exibeUltimoEnviado with the data of the last request sent.
     */
    protected PanelPacienteEnviado enviado_panel;
    /**
     * Delete button; pressing DEL in the table does the same thing through tabelaExames_keyTyped.
     */
    protected JButton jButtonExcluir = new BotaoNavegavel("Excluir", 'c');
    /**
     * Opens the batch dialog handled by lote().
     */
    protected JButton buttonLote = new BotaoNavegavel("Lote", 'l');
    protected PanelBotoes lote_panel = new PanelBotoes("Lote");
    /**
     * Grouped rows from the last successful loadExames, one Object[] per row sized by getColCount.
     * It is null until the first load succeeds, and lote refuses to run while it is null or empty.
     */
    protected ArrayList exames = null;
    /**
     * Frame kept so lote can open the ExameLote dialog over it.
     */
    protected JFrame owner;
    protected JCheckBox checkExibirAgrupados = new JCheckBox("Exibir exames agrupados");
    /**
     * True when the examerequisicao table has an exr_codigoapoiado column. It decides whether
     * loadExames selects the codigoApoiado column and joins examerequisicaorecipiente. It stays
     * false if the check throws.
     */
    protected boolean exr_codigoapoiado = false;

    /**
     * Builds the components first and then checks the database schema. An exception in either step
     * is shown to the user and is not thrown, so the tab is still created.
     */
    public AbaDefaultNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip, "Não enviados", "Exames a realizar (F5)", "interface/aba_nao_enviados.jpg");
        owner = parent;
        try {
            jbInit();
            Statement st = Conexao.getStatement();
            // A single schema lookup at construction time. Later schema changes are not seen until
            // the tab is built again.
            exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }


    }

    /**
     * Places the footer, batch and equipment panels, adds the buttons and checkbox, and registers
     * the columns before any listener can read a row by column name.
     */
    private void jbInit() throws Exception {
        this.enviado_panel = new PanelPacienteEnviado(equipamento);
        jPanelFoot.add(this.enviado_panel, BorderLayout.CENTER);
        jPanelHeader.add(lote_panel, BorderLayout.WEST);

        lote_panel.addButton(buttonLote, null, 'l', "Cria lote de envio");

        button_panel.addButton(jButtonExcluir, null, 'c', "Excluir tubo/requisição selecionado");
        this.button_panel.add(this.checkExibirAgrupados);

        // Must run before any row is built or read, because every getColIndice call depends on the
        // columns it registers.
        initTable();

        jButtonExcluir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow returns -1 when nothing is selected, so the click does nothing in
                // that case.
                int row = tabelaExames.getSelectedRow();
                if (row >= 0) {
                    excluirExame(row);
                }
                // Gives focus back to the table so the keyboard shortcuts keep working after a
                // button click.
                tabelaExames.grabFocus();
            }
        });
        buttonLote.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                lote();
            }
        });
        jPanelHeader.add(panelEquipamentos, BorderLayout.EAST);

        this.checkExibirAgrupados.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The checkbox itself is passed so the handler can read its selected state.
                exibirAlterarExamesAgrupados((JCheckBox) e.getSource());
            }
        });

    }

    /**
     * Registers the visible and hidden columns. The call order fixes each column's index, and the
     * hidden ones carry the data needed to send, delete and group rows. The Contador column is
     * visible only when the equipment counts sends. It is registered in every case, so
     * getColIndice("Contador") always resolves for the batch dialog.
     */
    protected void initTable() {
        addColVisivel("Código");
        addColVisivel("Paciente");
        addColVisivel("S");
        addColVisivel("Ide");
        addColVisivel("Data");
        addColVisivel("Hora");
        addColVisivel("Mat.");
        addColVisivel("Exame");
        if (equipamento.isContadorEnvio()) {
            addColVisivel("Contador");
        } else {
            addColOculta("Contador");
        }
        // Hidden columns. Tubo, Cód. Mat., Interface and Rack feed enviarRequisicao. Multiguia and
        // Código Temp. are filled only when guias are grouped. Tubos Filhos stays null unless the
        // exam has child tubes.
        addColOculta("Cód. Mat.");
        addColOculta("Tubo");
        addColOculta("Previsão");
        addColOculta("Rack");
        addColOculta("Urgente");
        addColOculta("Interface");
        addColOculta("Exame da Rotina");
        addColOculta("Alternativo");
        addColOculta("Multiguia");
        addColOculta("Código Temp.");
        addColOculta("Tubos Filhos");
        addColOculta("Cod. Apoiado");

        // Fixed widths for the short columns. Paciente is left out, so it takes the remaining
        // space.
        tabelaExames.forceSize(getColIndice("Código"), 90);
        tabelaExames.forceSize(getColIndice("S"), 40);
        tabelaExames.forceSize(getColIndice("Ide"), 65);
        tabelaExames.forceSize(getColIndice("Data"), 80);
        tabelaExames.forceSize(getColIndice("Hora"), 50);
        tabelaExames.forceSize(getColIndice("Mat."), 50);
        tabelaExames.forceSize(getColIndice("Exame"), 150);
        tabelaExames.setDefaultRenderer(Object.class, renderer);
        // Initial sort on Código. loadExames later re-sorts by whichever column is sorted at that
        // moment.
        tabelaExames.sortRowsByColumn(getColIndice("Código"), false, true);
        renderer.addColunasCentralizadas(new Integer[]{getColIndice("Código"), getColIndice("S"),
                    getColIndice("Ide"), getColIndice("Data"), getColIndice("Hora"), getColIndice("Mat.")});
        // Previsão, Urgente and Exame da Rotina are hidden, yet they are passed to the renderer,
        // which reads them when drawing each row.
        renderer.setColunaDataPrevisao(getColIndice("Previsão"));
        renderer.setColunaUrgente(getColIndice("Urgente"));

        renderer.setColunaExameRotina(getColIndice("Exame da Rotina"));

        // A double click is routed to tabelaExames_mouseClicked, which may transmit the row.
        tabelaExames.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                tabelaExames_mouseClicked(e);
            }
        });
        // Typed keys drive delete, send and search, while ENTER is swallowed on key press.
        tabelaExames.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                tabelaExames_keyTyped(e);
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // nao permite o processamento do ENTER
                if (e.getKeyChar() == (char) KeyEvent.VK_ENTER) {
                    e.consume();
                }
            }
        });
    }

    /**
     * Sends one table row to the equipment. When exames is empty, the row's Exame column is used;
     * this is already a space-separated list if the rows were grouped. Rows with a negative index,
     * or an empty table, are ignored.
     */
    @Override
    public void transmiteExames(int row, String exames) {
        if (row >= 0 && tabelaExames.getRowCount() > 0) {
            String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
            String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
            // Tubo, Cód. Mat. and Interface are hidden columns filled by loadExames, so they are
            // present even though the user cannot see them.
            String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));

            String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
            String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
            String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
            String codigoApoiado = "";
            HashMap<String, String> parametro = new HashMap<String, String>();
            // The apoiado code goes into the parameter map only when it is non-empty. The same
            // test below picks the enviarRequisicao overload that takes the map.
            if (tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado")) != null) {
                codigoApoiado = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado"));
                if (!Funcoes.textoVazio(codigoApoiado)) {
                    parametro.put("codigoApoiado", codigoApoiado);
                }
            }
            String pac_exames;
            // Funcoes.textoVazio decides whether the caller's exam list overrides the row's own
            // list.
            if (Funcoes.textoVazio(exames)) {
                pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
            } else {
                pac_exames = exames;
            }
            // The current date and time are sent, not the request's Data/Hora columns.
            String hora = TempoUtil.getCurrentTime();
            String data = TempoUtil.getCurrentDateBr();
            String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
            // Código is the filial digits followed by the request digits. With
            // getDigitosTuboFilial() = 2, "0100123" splits into fil_codigo "01" and req_codigo
            // "00123". When guias are grouped, Código holds the multiguia code, so the split is
            // done on that value.
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            try {
                String resposta = "";
                // Both branches pass "N" and a null in the same positions. The only difference is
                // whether the apoiado parameter map is sent.
                if (!Funcoes.textoVazio(codigoApoiado)) {
                    resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N", parametro);

                } else {
                    resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N");
                }
                // A null response shows no message and never marks an error line.
                if (resposta != null) {
                    // Responses that start with "Erro" are shown with the shorter duration, 5000,
                    // and all others with 10000.
                    equipamento.novaMensagem(resposta, 0,
                            resposta.startsWith("Erro") ? 5000
                            : 10000);
                    // verifica a configuracao do equipamento para pular a linha com erro
                    if (resposta.indexOf("Erro") >= 0 && equipamento.configuracao.getPularLinhaErroAutoenvio()) {
                        // The key is filial + request + tube zero-padded to getDigitosTuboTubo().
                        // For example, "01" + "00123" + "007" gives "0100123007" with 3 tube
                        // digits.
                        String req = fil_codigo + req_codigo;
                        req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                        equipamento.addLinhaErro(req, pac_exames);
                    }
                }
            } catch (Exception ex) {
                // Send failures are reported to the user and not rethrown, so a caller looping
                // over rows, such as lote, carries on with the next row.
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
            }

        }
    }

    /**
     * Rebuilds the whole table from the database. The hourglass is cleared at the end even when an
     * exception is caught, because the catch reports the error and does not rethrow. exames and
     * the table data change only when the query and the grouping both succeed.
     */
    @Override
    protected void loadExames() {
        setAmpulheta(true);
        PreparedStatement ps = null;
        try {
            ArrayList dados_temp = new ArrayList();
            // ier_situacao is compared with 0. This is the same situation value excluirExame
            // passes to deletarExamesPorRecipienteSituacao.
            String recente = String.valueOf(0);
            StringBuilder query = new StringBuilder();

            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append("b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            query.append("a.ier_rackpos, a.int_codigo, ");
            query.append("exr.exr_situacao, coalesce(b.req_excluida, false) as req_excluida, coalesce(exr.exr_excluido, false) as exr_excluido, ");
            // pegaAlternativoExameInterface, pegaDataEntregaExame and pegaUrgenteExame are
            // database functions called for each row. Urgency is true when the request is urgent
            // or the function says so; a null function result counts as false.
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev, ");
            query.append("(b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente ");
            // The multiguia column exists only under this flag. The ORDER BY and the row building
            // check the same flag before using it.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // The apoiado code comes from examerequisicaorecipiente when that table has a value,
            // and from examerequisicao otherwise. Both are cast to text so the row column always
            // holds a String.
            if (exr_codigoapoiado) {
                query.append("  ,( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(exr.exr_codigoapoiado as varchar) end) as codigoApoiado  ");
            }
            // Collects, for each queued exam, the rec_kodigo values of its child tubes as an SQL
            // array under the alias tubosFilhos. getTubosFilhos reads that array when the rows are
            // built.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append("from interfaceexamerequisicao a ");
            query.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("left join examerequisicao exr on exr.fil_codigo = a.fil_codigo and exr.req_codigo = b.req_codigo and exr.exa_codigo = a.exa_codigo and exr.mco_codigo = a.mco_codigo ");
            if (exr_codigoapoiado) {
                query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = a.fil_codigo and erc.req_codigo = a.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }
            query.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");

            // montaSQLEquipamentoFilial supplies the equipment and filial restriction, and every
            // other condition is appended after it with "and".
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append(" and a.ier_situacao = ");
            query.append(recente);

            // The filters always come from the first equipment in Variaveis.equipamentos,
            // whichever equipment this tab serves. The values are joined inside quotes, so
            // {"1","2"} becomes " and b.col_codigo in ('1', '2')". A null or empty filter adds no
            // condition.
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null
                    && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null
                    && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null
                    && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }

            // The grouping methods merge only adjacent rows, so this ordering puts rows of the
            // same request or multiguia, tube and interface next to each other. With database
            // ordering turned off, only agrupaExamesMultiGuia regroups the rows itself before
            // merging.
            if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
                // agrupar guias interfaceamento
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
                } else {
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
                }
            }
            ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = null;
            try {
                rs = ps.executeQuery();
                while (rs != null && rs.next()) {
                    // A null or empty situation becomes "", so the equals checks below never see
                    // null.
                    String situacao = (Funcoes.textoVazio(rs.getString("exr_situacao")) ? "" : rs.getString("exr_situacao"));
                    // Rows in any of the listed situation letters, rows of deleted requests and
                    // rows of deleted exams are skipped. They never reach the table, so they
                    // cannot be sent or deleted from this tab.
                    if (situacao.equals("T") ||
                            situacao.equals("A") ||
                            situacao.equals("F") ||
                            situacao.equals("R") ||
                            situacao.equals("N") ||
                            rs.getBoolean("req_excluida") || rs.getBoolean("exr_excluido")) {
                        continue;
                    }
                    Object[] linha = new Object[getColCount()];

                    // Builds the displayed code from zero-padded parts. Filial 1 and request 123,
                    // with 2 filial digits and 5 request digits, give "0100123". transmiteExames
                    // and excluirExame split it back at the filial width.
                    String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

                    // Age is shown as the number, a space and the unit text that Tipos.tipoIdade
                    // gives for req_anomes.
                    String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").append(Tipos.tipoIdade(rs.getString("req_anomes"))).toString();
                    Date ddata = rs.getDate("req_data");
                    Time hhora = rs.getTime("req_hora");
                    // Null dates and times become empty strings instead of making the formatter
                    // fail.
                    String data = (ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata));
                    String hora = (hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora));
                    String nome = limparNomePaciente(rs.getString("pac_nome"));
                    // When the cleaned name is blank, the request code plus a marker text is used
                    // instead. The row stays identifiable and still has a name to send.
                    if (Funcoes.textoVazio(nome.trim())) {
                        nome = req_codigo + " Nome nao compativel com interfaceamento";
                    }
                    linha[getColIndice("Código")] = req_codigo;
                    linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                    linha[getColIndice("Paciente")] = nome;
                    linha[getColIndice("S")] = rs.getString("pac_sexo");
                    linha[getColIndice("Data")] = data;
                    linha[getColIndice("Hora")] = hora;
                    linha[getColIndice("Ide")] = idade;
                    linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                    linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                    linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                    linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                    linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                    linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                    linha[getColIndice("Interface")] = rs.getString("int_codigo");
                    linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");

                    // Set to "" first so that the apoiado column is never null when the feature is
                    // off. transmiteExames then sees an empty code.
                    linha[getColIndice("Cod. Apoiado")] = "";
                    if (exr_codigoapoiado) {
                        linha[getColIndice("Cod. Apoiado")] = rs.getString("codigoApoiado");
                    }
                    // agrupar guias interfaceamento
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                        multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                        linha[getColIndice("Multiguia")] = multiguia;
                        linha[getColIndice("Código Temp.")] = req_codigo;
                    }
                    // verifica se o exame é um exame desmembrado
                    ArrayList<String> tubosFilhos = getTubosFilhos(rs);
                    // The list is stored only when it has entries. In every other case the column
                    // stays null, and the merge code relies on that with its null checks.
                    boolean exameDesmembrado = tubosFilhos.size() > 0;
                    if (exameDesmembrado) {
                        linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                    }
                    dados_temp.add(linha);
                }
                // Grouping removes elements from dados_temp, so the list it returns replaces the
                // local list.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    dados_temp = agrupaExamesMultiGuia(dados_temp);
                } else {
                    dados_temp = agrupaExamesMesmaRequisicao(dados_temp);
                }

                tabelaExames.setData(dados_temp);
                // Re-sorts by the column the user last sorted, or by column 0 when none is sorted,
                // so a reload keeps the user's ordering.
                tabelaExames.sortRowsByColumn(
                        (tabelaExames.getColunaOrdenada() == -1 ? 0 : tabelaExames.getColunaOrdenada()), false, false);
                tabelaExames.grabFocus();
                // Keeps the grouped rows for lote and getExames. The table data and this field are
                // the same list.
                exames = dados_temp;
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
            ps.close();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);

    }

    /**
     * Shows the request that was just sent in the footer panel.
     */
    @Override
    public void exibeUltimoEnviado(String req_codigo, String pac_nome, String pac_sexo,
            String req_idade, String req_data, String req_hora, String pac_exames) {
        enviado_panel.showPacInfo(req_codigo, pac_nome, pac_sexo, req_idade,
                req_data, req_hora, pac_exames);
    }

    @Override
    public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo,
            String req_idade, String req_data, String req_hora, String pac_exames) {
    }

    /**
     * Deletes the queued exams of one table row after an access check and a yes/no prompt.
     * Failures are reported, Conexao.anulaSQL is called and the equipment view is refreshed.
     * Without access, only a message is shown.
     */
    public void excluirExame(int row) {
        setAmpulheta(true);
        
        // The constant is the permission code checked for deleting. Sending and batching each
        // check their own code.
        if (Acesso.getAcesso(1001001001L)) {
            try {
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
                String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
                String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                
                // With grouped guias, Código holds the multiguia code, so the row's own request
                // code is taken from Código Temp.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }
                
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

                StringBuilder msg = new StringBuilder("Tem certeza que deseja excluir os exames de ");
                msg.append(pac_nome);
                msg.append("?");
                // The deletion runs only when the dialog returns 0. Any other answer leaves the
                // queue unchanged.
                int answer = Funcoes.showPerguntaSimNao(parent, "Excluir exames", msg.toString());
                if (answer == 0) {
                    Statement st = Conexao.getStatement();
                    String exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));

                    // agrupar guias interfaceamento
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        // After grouping, Exame holds space-separated codes. Each code is tried
                        // against every request of the multiguia group, and a log entry is written
                        // before each delete, only where that exam exists for the tube and
                        // material.
                        String[] exas = exames.split(" ");
                        List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                        for (String exa : exas) {
                            for (String req : requisicoes) {
                                if (BDUtil.existeExame(fil_codigo, int_codigo, req, exa, mco_codigo, rec_codigo)) {
                                    gravaLogExclusaoRequisicao(this, st, fil_codigo, int_codigo, req, mco_codigo, rec_codigo, exa, "Não Enviados");
                                    BDUtil.deletarExame(st, fil_codigo, int_codigo, req, exa, mco_codigo, rec_codigo);
                                }
                            }
                        }
                    } else {
                        // Without multiguia, one log entry is written with the whole exam string.
                        // Then every situation-0 row of this request, tube and interface is
                        // deleted, without filtering by material.
                        gravaLogExclusaoRequisicao(this, st, fil_codigo, int_codigo, req_codigo, null, rec_codigo, exames, "Não Enviados");
                        BDUtil.deletarExamesPorRecipienteSituacao(st, fil_codigo, int_codigo, req_codigo, rec_codigo, 0);
                    }
                    // Runs only after every delete has succeeded. When an exception is thrown, the
                    // catch block calls Conexao.anulaSQL instead.
                    Conexao.arquivaSQL();
                    st.close();
                    // Reloads the equipment view so the deleted rows leave the table.
                    equipamento.refreshSelected();
                    equipamento.novaMensagem(
                            "Requisição/exames excluídos com sucesso deste interfaceamento",
                            0, 10000);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                } finally {
                    // The refresh runs in finally, so the view is reloaded even when anulaSQL
                    // fails.
                    equipamento.refreshSelected();
                }
            }
            tabelaExames.grabFocus();
        } else {
            equipamento.novaMensagem("Você não possui acesso para excluir exames", 
                    1, 5000);
        }
        setAmpulheta(false);
    }

    /**
     * Merges adjacent rows of the same request and tube into one row with space-separated exam
     * codes and combined child-tube lists. The input list is emptied when merging takes place.
     * Each output row is a shallow clone, so the child-tube lists are shared. With routine
     * validation on, rows whose exam is not done today are never merged.
     */
    protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException {
        ArrayList nova = new ArrayList();
        int exameRotina = getColIndice("Exame da Rotina");
        int codigo = getColIndice("Código");
        int tubo = getColIndice("Tubo");
        int exames = getColIndice("Exame");
        int material = getColIndice("Cód. Mat.");
        int equip = getColIndice("Interface");
        int tubos = getColIndice("Tubos Filhos");
        // Routine mode first flags every row, then merges only rows whose exam is done on today's
        // weekday.
        if (equipamento.configuracao.getValidaRotinaExames()) {
            Statement st = Conexao.getStatement();
            Calendar c = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). That value is what
            // verificaDiaDeRotina receives.
            int diaAtual = c.get(c.DAY_OF_WEEK);

            // The flag is computed while each row still holds a single exam code, before any
            // merging joins codes.
            for (int i = 0; i < lista.size(); i++) {
                Object[] temp = (Object[]) lista.get(i);
                String filial = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
                temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String) temp[exames], (String) temp[material], diaAtual));
            }

            // temp is the group being built. It is null at the start and after a row that is not
            // done today.
            Object[] temp = null;
            while (!lista.isEmpty()) {
                // pega o elemento a ser comparado
                Object[] prox = (Object[]) lista.remove(0);
                // pega a requisição e o tubo a serem comparados
                String reqa = temp != null ? (String) temp[codigo] : "";
                String reca = temp != null ? (String) temp[tubo] : "";
                String inta = temp != null ? (String) temp[equip] : "";
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                String intb = (String) prox[equip];
                // A row that is not done today closes the current group and goes out on its own.
                // temp is reset so the rows after it cannot join a group across it.
                if (!((Boolean) prox[exameRotina])) {// nao coleta
                    if (temp != null) {
                        nova.add(temp.clone());
                    }
                    nova.add(prox.clone());
                    temp = null;
                } else { // coleta
                    // para as NAO verifica material, o exame a ser enviado eh novo
                    if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                        // se nao utilizar este parametro, verifica apenas se a requisicao e o tubo 
                        // sao iguais, em um laboratorio um exame enviado para a interface nao pode
                        if (equipamento.configuracao.getAgruparExamesPorInterface()) {
                            // ser enviado por mais de uma interface
                            if (inta.equalsIgnoreCase(intb)) {
                                String a = (String) temp[exames];
                                String b = (String) prox[exames];
                                // Appends with a single space, so "GLI" merged with "URE" gives
                                // "GLI URE". Duplicate codes are kept here.
                                temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                                // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                                ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                                ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                                // When temp has no child tubes it takes prox's list. Otherwise
                                // prox's tubes are appended to temp's own list, which is the same
                                // object as in the source row.
                                if (aTubos == null) {
                                    temp[tubos] = bTubos;
                                } else {
                                    if (bTubos != null) {
                                        for (String t : bTubos) {
                                            aTubos.add(t);
                                        }
                                        temp[tubos] = aTubos;
                                    }
                                }
                            } else {
                                // adiciona o A(temp)
                                if (temp != null) {
                                    nova.add(temp.clone());
                                }
                                // prox starts a new group.
                                temp = prox;
                            }
                        } else {
                            String a = (String) temp[exames];
                            String b = (String) prox[exames];
                            temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                            // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                            ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                            ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                            if (aTubos == null) {
                                temp[tubos] = bTubos;
                            } else {
                                if (bTubos != null) {
                                    for (String t : bTubos) {
                                        aTubos.add(t);
                                    }
                                    temp[tubos] = aTubos;
                                }
                            }
                        }
                    } else {
                        // nao pode agrupar
                        if (temp != null) {
                            nova.add(temp.clone());
                        }
                        temp = prox;
                    }
                }
            }
            // agora adiciona o ultimo
            if (temp != null) {
                nova.add(temp.clone());
            }
            return nova;

        } //
        // modo antigo de agrupar exames pela requisicao
        // soh agrupa se tiver mais de uma requisicao
        else if (lista.size() >= 2) {
            // temporario
            Object[] temp = (Object[]) lista.remove(0);
            // se restar elementos na lista
            while (!lista.isEmpty()) {
                // pega o elemento a ser comparado
                Object[] prox = (Object[]) lista.remove(0);
                // pega a requisição e o tubo a serem comparados
                String reqa = (String) temp[codigo];
                String reca = (String) temp[tubo];
                String inta = (String) temp[equip];
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                String intb = (String) prox[equip];
                // Records whether prox was merged. If it was not, the current group is emitted and
                // prox becomes the new group.
                boolean existeAppend = false;

                // Codes are compared ignoring case. Rows with equal request and tube but separated
                // by another row are not merged.
                if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                    // se nao utilizar este parametro, verifica apenas se a requisicao e o tubo 
                    // sao iguais, em um laboratorio um exame enviado para a interface nao pode
                    if (equipamento.configuracao.getAgruparExamesPorInterface()) {
                        // ser enviado por mais de uma interface
                        if (inta.equalsIgnoreCase(intb)) {
                            existeAppend = true;
                            String a = (String) temp[exames];
                            String b = (String) prox[exames];
                            temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                            // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                            ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                            ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                            if (aTubos == null) {
                                temp[tubos] = bTubos;
                            } else {
                                if (bTubos != null) {
                                    for (String t : bTubos) {
                                        aTubos.add(t);
                                    }
                                    temp[tubos] = aTubos;
                                }
                            }
                        }
                    } else {
                        existeAppend = true;
                        String a = (String) temp[exames];
                        String b = (String) prox[exames];
                        temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                        // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                        ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                        ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                        if (aTubos == null) {
                            temp[tubos] = bTubos;
                        } else {
                            if (bTubos != null) {
                                for (String t : bTubos) {
                                    aTubos.add(t);
                                }
                                temp[tubos] = aTubos;
                            }
                        }
                    }
                }
                if (!existeAppend) {
                    nova.add(temp.clone());
                    temp = prox;
                }
            } // agora adiciona o ultimo
            // Adds the final group, which is always non-null here because the list had at least
            // two rows.
            nova.add(temp.clone());
            return nova;
        }
        return lista;
    }

    /**
     * Works like agrupaExamesMesmaRequisicao, but groups on the Multiguia column instead of
     * Código. Merged exam codes are deduplicated. Every output row gets its Multiguia code copied
     * into Código, so the table shows and sends the mother request code. An empty input list is
     * returned as it is.
     */
    protected ArrayList agrupaExamesMultiGuia(ArrayList lista) throws SQLException {
        ArrayList nova = new ArrayList();
        int exameRotina = getColIndice("Exame da Rotina");
        int tubo = getColIndice("Tubo");
        int exames = getColIndice("Exame");
        int material = getColIndice("Cód. Mat.");
        int equip = getColIndice("Interface");
        int codigo = getColIndice("Multiguia");
        int tubos = getColIndice("Tubos Filhos");

        // sem ordenacao pelo banco, junta as linhas por multiguia, tubo e material
        if (equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
            Map<String, List<Object>> lis = new HashMap<String, List<Object>>();
            for (int i = 0; i < lista.size(); i++) {
                Object[] temp = (Object[]) lista.get(i);
                // The key is a plain concatenation, so "0100050" + "3" + "12" gives "0100050312".
                // Different parts that concatenate to the same text land in one bucket.
                String key = (String) temp[codigo] + (String) temp[tubo] + (String) temp[material];
                if (!lis.containsKey(key)) {
                    lis.put(key, new ArrayList<Object>());
                }
                lis.get(key).add(temp.clone());
            }

            // The input list is refilled with the cloned rows, bucket by bucket, so the merge code
            // below works on the regrouped order.
            lista.clear();

            Iterator<String> iterator = lis.keySet().iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();

                Iterator iterator1 = lis.get(key).iterator();

                while(iterator1.hasNext()) {
                    Object object = iterator1.next();
                    lista.add(object);
                }
            }
        }

        if (equipamento.configuracao.getValidaRotinaExames()) {
            Statement st = Conexao.getStatement();
            Calendar c = Calendar.getInstance();
            int diaAtual = c.get(c.DAY_OF_WEEK);

            for (int i = 0; i < lista.size(); i++) {
                Object[] temp = (Object[]) lista.get(i);
                // The filial for the routine check is taken from the start of the Multiguia code,
                // which has the same filial prefix as Código.
                String filial = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
                temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String) temp[exames], (String) temp[material], diaAtual));
            }

            Object[] temp = null;
            while (!lista.isEmpty()) {
                // pega o elemento a ser comparado
                Object[] prox = (Object[]) lista.remove(0);
                // pega a requisição e o tubo a serem comparados
                String reqa = (temp != null ? (String) temp[codigo] : "");
                String reca = (temp != null ? (String) temp[tubo] : "");
                String inta = (temp != null ? (String) temp[equip] : "");
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                String intb = (String) prox[equip];
                if (!((Boolean) prox[exameRotina])) {// nao coleta
                    if (temp != null) {
                        // Every row emitted by this method first has its Multiguia code copied
                        // into Código.
                        temp[getColIndice("Código")] = temp[codigo];
                        nova.add(temp.clone());
                    }
                    prox[getColIndice("Código")] = prox[codigo];
                    nova.add(prox.clone());
                    temp = null;
                } else { // coleta
                    // para as NAO verifica material, o exame a ser enviado eh novo
                    if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                        // se nao utilizar este parametro, verifica apenas se a requisicao e o tubo 
                        // sao iguais, em um laboratorio um exame enviado para a interface nao pode
                        if (equipamento.configuracao.getAgruparExamesPorInterface()) {
                            // ser enviado por mais de uma interface
                            if (inta.equalsIgnoreCase(intb)) {
                                String a = (String) temp[exames];
                                String b = (String) prox[exames];
                                // Duplicate codes collapse through a HashSet. The set's iteration
                                // order decides the output order, and every code is followed by a
                                // space: "GLI URE" with "URE COL" gives GLI, URE and COL once
                                // each, in set order, plus a trailing space.
                                Set<String> exas = new HashSet<String>();
                                String[] tmpExasA = a.split(" ");
                                for (String e : tmpExasA) {
                                    exas.add(e);
                                }
                                String[] tmpExasB = b.split(" ");
                                for (String e : tmpExasB) {
                                    exas.add(e);
                                }
                                StringBuilder exa = new StringBuilder();
                                for (String e : exas) {
                                    exa.append(e).append(" ");
                                }
                                temp[exames] = exa.toString();
                                // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                                ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                                ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                                if (aTubos == null) {
                                    temp[tubos] = bTubos;
                                } else {
                                    if (bTubos != null) {
                                        for (String t : bTubos) {
                                            aTubos.add(t);
                                        }
                                        temp[tubos] = aTubos;
                                    }
                                }
                            } else {
                                // adiciona o A(temp)
                                if (temp != null) {
                                    temp[getColIndice("Código")] = temp[codigo];
                                    nova.add(temp.clone());
                                }
                                // A different interface closes the current group, and prox starts
                                // a new one.
                                temp = prox;
                            }
                        } else {
                            String a = (String) temp[exames];
                            String b = (String) prox[exames];
                            Set<String> exas = new HashSet<String>();
                            String[] tmpExasA = a.split(" ");
                            for (String e : tmpExasA) {
                                exas.add(e);
                            }
                            String[] tmpExasB = b.split(" ");
                            for (String e : tmpExasB) {
                                exas.add(e);
                            }
                            StringBuilder exa = new StringBuilder();
                            for (String e : exas) {
                                exa.append(e).append(" ");
                            }
                            temp[exames] = exa.toString();
                            // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                            ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                            ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                            if (aTubos == null) {
                                temp[tubos] = bTubos;
                            } else {
                                if (bTubos != null) {
                                    for (String t : bTubos) {
                                        aTubos.add(t);
                                    }
                                    temp[tubos] = aTubos;
                                }
                            }
                        }
                    } else {
                        // nao pode agrupar
                        if (temp != null) {
                            temp[getColIndice("Código")] = temp[codigo];
                            nova.add(temp.clone());
                        }
                        temp = prox;
                    }
                }
            }
            // agora adiciona o ultimo
            if (temp != null) {
                temp[getColIndice("Código")] = temp[codigo];
                nova.add(temp.clone());
            }
            return nova;

        } //
        // modo antigo de agrupar exames pela requisicao
        // com apenas uma linha, so copia o codigo da multiguia
        else if (lista.size() == 1) {
            // temporario
            Object[] temp = (Object[]) lista.remove(0);
            temp[getColIndice("Código")] = temp[codigo];
            nova.add(temp.clone());
            return nova;
        } else if (lista.size() > 1) {
            // temporario
            Object[] temp = (Object[]) lista.remove(0);
            // se restar elementos na lista
            while (!lista.isEmpty()) {
                // pega o elemento a ser comparado
                Object[] prox = (Object[]) lista.remove(0);
                // pega a requisição e o tubo a serem comparados
                String reqa = (String) temp[codigo];
                String filiala = reqa.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reca = (String) temp[tubo];
                String inta = (String) temp[equip];
                String reqb = (String) prox[codigo];
                String filialb = reqb.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String recb = (String) prox[tubo];
                String intb = (String) prox[equip];
                boolean existeAppend = false;
                // Rows merge only when the multiguia code and the tube match, ignoring case. With
                // AgruparExamesPorInterface on, the interface must match as well.
                if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                    // se nao utilizar este parametro, verifica apenas se a requisicao e o tubo 
                    // sao iguais, em um laboratorio um exame enviado para a interface nao pode
                    if (equipamento.configuracao.getAgruparExamesPorInterface()) {
                        // ser enviado por mais de uma interface
                        if (inta.equalsIgnoreCase(intb)) {
                            existeAppend = true;
                            String a = (String) temp[exames];
                            String b = (String) prox[exames];
                            Set<String> exas = new HashSet<String>();
                            String[] tmpExasA = a.split(" ");
                            for (String e : tmpExasA) {
                                exas.add(e);
                            }
                            String[] tmpExasB = b.split(" ");
                            for (String e : tmpExasB) {
                                exas.add(e);
                            }
                            StringBuilder exa = new StringBuilder();
                            for (String e : exas) {
                                exa.append(e).append(" ");
                            }
                            temp[exames] = exa.toString();
                            // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                            ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                            ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                            if (aTubos == null) {
                                temp[tubos] = bTubos;
                            } else {
                                if (bTubos != null) {
                                    for (String t : bTubos) {
                                        aTubos.add(t);
                                    }
                                    temp[tubos] = aTubos;
                                }
                            }
                        }
                    } else {
                        existeAppend = true;
                        String a = (String) temp[exames];
                        String b = (String) prox[exames];
                        Set<String> exas = new HashSet<String>();
                        String[] tmpExasA = a.split(" ");
                        for (String e : tmpExasA) {
                            exas.add(e);
                        }
                        String[] tmpExasB = b.split(" ");
                        for (String e : tmpExasB) {
                            exas.add(e);
                        }
                        StringBuilder exa = new StringBuilder();
                        for (String e : exas) {
                            exa.append(e).append(" ");
                        }
                        temp[exames] = exa.toString();
                        // adiciona o(s) tubo(s) filho(s) ao exame que esta no "temp"
                        ArrayList<String> aTubos = (ArrayList<String>) temp[tubos];
                        ArrayList<String> bTubos = (ArrayList<String>) prox[tubos];
                        if (aTubos == null) {
                            temp[tubos] = bTubos;
                        } else {
                            if (bTubos != null) {
                                for (String t : bTubos) {
                                    aTubos.add(t);
                                }
                                temp[tubos] = aTubos;
                            }
                        }
                    }
                }
                // The row could not be merged, so the current group is emitted with its Código
                // replaced and prox becomes the new group.
                if (!existeAppend) {
                    if (temp != null) {
                        temp[getColIndice("Código")] = temp[codigo];
                        nova.add(temp.clone());
                    }
                    temp = prox;
                }
            } // agora adiciona o ultimo
            // The final group is emitted after the loop ends.
            temp[getColIndice("Código")] = temp[codigo];
            nova.add(temp.clone());
            return nova;

        }
        // Reached only for an empty list, which is returned unchanged.
        return lista;
    }

    /**
     * A double click sends the selected row through transmiteLinha with the send permission code.
     * Manual sending is blocked only when both DesativarEnvioManualAbaNaoEnviados and
     * ModoHostQuery are set.
     */
    public void tabelaExames_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            boolean desabilitar = equipamento.configuracao.getDesativarEnvioManualAbaNaoEnviados() && equipamento.configuracao.getModoHostQuery();
            if (!desabilitar) {
                int row = tabelaExames.getSelectedRow();
                if (row >= 0) {
                    transmiteLinha(row, 1001001002L);
                }
                tabelaExames.grabFocus();
            }
        }
    }

    /**
     * Alt combinations are consumed. DEL deletes and SPACE sends, under the same host-query rule
     * as a double click. A letter or digit opens the search with that character, and any other key
     * only returns focus to the table.
     */
    public void tabelaExames_keyTyped(KeyEvent e) {
        if (e.isAltDown()) {
            e.consume();
        } else {
            // teclas especiais
            if (e.getKeyChar() == (char) KeyEvent.VK_DELETE) {
                int row = tabelaExames.getSelectedRow();
                if (row >= 0 && tabelaExames.getRowCount() > 0) {
                    excluirExame(row);
                }
            } else if (e.getKeyChar() == (char) KeyEvent.VK_SPACE) {
                boolean desabilitar = equipamento.configuracao.getDesativarEnvioManualAbaNaoEnviados() && equipamento.configuracao.getModoHostQuery();
                if (!desabilitar) {
                    int row = tabelaExames.getSelectedRow();
                    if (row >= 0 && tabelaExames.getRowCount() > 0) {
                        transmiteLinha(row, 1001001002L);
                    }
                    tabelaExames.grabFocus();
                }
            } else if (Character.isLetterOrDigit(e.getKeyChar())) {
                showLocalizar(e.getKeyChar());
            } else {
                // utilizado para forcar o foco sobre a tabela
                tabelaExames.grabFocus();
            }
        }
    }

    /**
     * Opens the batch dialog on the loaded rows, then sends every table row whose Código and Tubo
     * match one of the requests returned by the dialog. The rows are read as soon as
     * setVisible(true) returns. Nothing happens without the batch permission or when no rows are
     * loaded.
     */
    protected void lote() {
        if (Acesso.getAcesso(1001001003L)
                && exames != null && exames.size() > 0) {
            ExameLote tela = new ExameLote(owner,
                    exames, getColIndice("Código"), getColIndice("Tubo"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento);
            tela.setVisible(true);
            ArrayList requisicoes = tela.getRequisicoes();

            for (int i = 0; i < requisicoes.size(); i++) {
                Object[] req = (Object[]) requisicoes.get(i);
                // The chosen rows are read with this tab's column indices, because the dialog
                // receives exames and the same column positions.
                String requisicao = req[getColIndice("Código")].toString();
                String tubo = req[getColIndice("Tubo")].toString();

                // Every matching table row is sent, so rows that share a Código and Tubo (for
                // example, different interfaces) all go out. The comparison ignores case.
                for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                    String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("Código")).toString();
                    String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();

                    if (requisicao.equalsIgnoreCase(requisicaoExame)
                            && tubo.equalsIgnoreCase(tuboExame)) {
                        this.transmiteExames(j);

                        try {
                            // A 500 ms pause between sends. It runs on the thread that handled the
                            // button click, and an interruption only prints the stack trace and
                            // continues.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shortcut text for the status area; it matches the keys handled in tabelaExames_keyTyped.
     */
    @Override
    public String getAtalhos() {
        return "[DEL]-Excluir [ESP]-Transmite";
    }

    /**
     * @return the exames
     */
    public ArrayList getExames() {
        return exames;
    }

    /**
     * Opens the tab's popup menu at the click point of the component that received the event.
     */
    @Override
    public void showPopupMenu(MouseEvent e) {
        popupNaoEnviado.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public int getTipoAba() {
        return 0;
    }

}
