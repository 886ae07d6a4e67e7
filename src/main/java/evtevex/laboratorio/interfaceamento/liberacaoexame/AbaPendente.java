/*
 * Loads pending interface exams for the current equipment from the database into a table with
 * visible and hidden columns, filtered by the inherited branch, collection and destination arrays.
 * initTable must register the columns first, because loadExames fills every row by looking up
 * column indices by name. When multi-guide grouping is on, the query also returns the mother
 * requisition code, sorts by it, and ordenaExamesMultiGuia collapses adjacent duplicate rows
 * before display. Typing a letter or digit in the table opens the search box.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AbaPendente extends AbaPadrao {

    /**
     * Last list shown in the table: null until loadExames succeeds, then the grouped or ungrouped
     * row list, exposed by getExames.
     */
    protected ArrayList exames = null;
    
    public AbaPendente(LiberacaoExameMensagem liberacaoExameMensagem) {
        super(liberacaoExameMensagem);
        try {
            jbInit();
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    private void jbInit() throws Exception{
        initTable();
    }
    
    protected void initTable() {
        addColVisivel("Código");
        addColVisivel("Paciente");
        addColVisivel("Sexo");
        addColVisivel("Idade");
        addColVisivel("Data");
        addColVisivel("Hora");
        addColVisivel("Mat.");
        addColVisivel("Exame");
        // Hidden columns still take a slot in each row array and carry data that the renderer and
        // the grouping step read by index.
        addColOculta("Cód. Mat.");
        addColOculta("Tubo");
        addColOculta("Previsão");
        addColOculta("Rack");
        addColOculta("Urgente");
        addColOculta("Interface");
        addColOculta("Alternativo");
        addColOculta("Sit");
        addColOculta("Multiguia");
        addColOculta("Código Temp.");
        addColOculta("Tubos Filhos");
        
        // Paciente gets no fixed width, so it absorbs the space the other fixed columns leave.
        tabelaExames.forceSize(getColIndice("Código"), 90);
        tabelaExames.forceSize(getColIndice("Sexo"), 40);
        tabelaExames.forceSize(getColIndice("Idade"), 65);
        tabelaExames.forceSize(getColIndice("Data"), 80);
        tabelaExames.forceSize(getColIndice("Hora"), 50);
        tabelaExames.forceSize(getColIndice("Mat."), 50);
        tabelaExames.forceSize(getColIndice("Exame"), 55);
        
        tabelaExames.setDefaultRenderer(Object.class, renderer);
        renderer.addColunasCentralizadas(new Integer[]{
            getColIndice("Código"), getColIndice("Sexo"), getColIndice("Idade"),
            getColIndice("Data"), getColIndice("Hora"), getColIndice("Mat.")
        });
        // The renderer receives the indices of the hidden forecast and urgency columns so those
        // values can still affect how rows are drawn.
        renderer.setColunaDataPrevisao(getColIndice("Previsão"));
        renderer.setColunaUrgente(getColIndice("Urgente"));
        
        tabelaExames.addKeyListener(new KeyAdapter() {
            @Override
           public void keyTyped(KeyEvent e) {
               tabelaExames_keyTyped(e);
           }
           @Override
           public void keyPressed(KeyEvent e){
               // Consuming Enter on key press keeps the table's own Enter binding, which moves the
               // selection down a row, from running.
               if(e.getKeyChar() == KeyEvent.VK_ENTER){
                   e.consume();
               }
           }
        });
    }
    
    @Override
    protected void loadExames() {
        // The hourglass is turned off at the end even after a failure, because the catch block
        // below swallows every exception.
        setAmpulheta(true);
        
        try {
            ArrayList dadosTemp = new ArrayList();
            List<String> parametros = new ArrayList<>();
            StringBuilder sqlwhere = new StringBuilder();
            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
            query.append("b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
            // An exam counts as urgent if either the requisition or the exam row is flagged; a
            // null exam flag counts as false.
            query.append("e.exr_dataentregaprev, a.ier_rackpos, (b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, a.int_codigo, f.emi_alternativo, a.ier_situacao, ");
            query.append("examedesmembrado(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as exameDesm, ");
            query.append("pegatubodesmembrado(a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as tubos ");
            // The multiguia column exists only when grouping is on, which is why the order by
            // multiguia and the reads of it below use the same check.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            query.append("from interfaceexamerequisicao a ");
            query.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("left join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo ");
            query.append(" and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // The WHERE clause is never empty, because the equipment and pending-status conditions
            // are always appended after the optional filters.
            query.append("where ");
            if (filiais != null && filiais.length > 0) {
                // Branch codes are written into the SQL text, while collection and destination
                // codes become ? placeholders whose values are stored in parametros in the same
                // order. For example, coletas {3, 5} and destinos {1} give "b.col_codigo in (?, ?)
                // and b.des_codigo in (?)" with parameters "3", "5", "1".
                sqlwhere.append(" a.fil_codigo  in (");
                for (int i = 0; i < filiais.length; i++) {
                    if (i > 0) sqlwhere.append(", ");
                    sqlwhere.append(filiais[i]);
                }
                sqlwhere.append(")");
            }
            if (coletas != null && coletas.length > 0) {
                if (sqlwhere.length() > 0) sqlwhere.append(" and ");
                sqlwhere.append(" b.col_codigo  in (");
                for (int i = 0; i < coletas.length; i++) {
                    if (i > 0) sqlwhere.append(", ");
                    sqlwhere.append("?");
                    parametros.add(String.valueOf(coletas[i]));
                }
                sqlwhere.append(")");
            }
            if (destinos != null && destinos.length > 0) {
                if (sqlwhere.length() > 0) sqlwhere.append(" and ");
                sqlwhere.append(" b.des_codigo  in (");
                for (int i = 0; i < destinos.length; i++) {
                    if (i > 0) sqlwhere.append(", ");
                    sqlwhere.append("?");
                    parametros.add(String.valueOf(destinos[i]));
                }
                sqlwhere.append(")");
            }
            query.append(sqlwhere.toString());
            // " and " is added only when a filter was written; with no filters the clause starts
            // directly with a.int_codigo.
            if (sqlwhere.length() > 0) {
                query.append(" and ");
            }
            query.append(" a.int_codigo = ").append(equipamento);
            query.append(" and a.ier_situacao = ").append(SIT_PENDENTE);
            
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
            }
            else {
                query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            }
            
            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            for (int i = 0; i < parametros.size(); i++) {
                // JDBC placeholders are 1-based, so list entry i binds to position i + 1.
                ps.setString(i + 1, parametros.get(i));
            }
            ResultSet rs = null;
            try {
                rs = ps.executeQuery();
                while ((rs != null) && rs.next()) {
                    // Each row is sized to the full column count, so hidden columns have a slot
                    // even when left null.
                    Object[] linha = new Object[getColCount()];
                    // The displayed code is the zero-filled branch code followed by the
                    // zero-filled requisition code, with digit counts taken from the general
                    // parameters.
                    String reqCodigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                    String idade = new StringBuilder(String.valueOf(rs.getInt("req_idade"))).append(" ").
                            append(Tipos.tipoIdade(rs.getString("req_anomes"))).toString();
                    Date ddata = rs.getDate("req_data");
                    Time hhora = rs.getTime("req_hora");
                    // A null date or time becomes an empty string instead of failing the format
                    // call.
                    String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
                    String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);
                    String nome = rs.getString("pac_nome");
                    // A missing or blank patient name is replaced by a text carrying the code, so the
                    // row can still be identified.
                    if (nome == null || Funcoes.textoVazio(nome.trim())) {
                        nome = reqCodigo+" Nome nao compativel com interfaceamento";
                    }
                    linha[getColIndice("Código")] = reqCodigo;
                    linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                    linha[getColIndice("Paciente")] = nome;
                    linha[getColIndice("Sexo")] = rs.getString("pac_sexo");
                    linha[getColIndice("Data")] = data;
                    linha[getColIndice("Hora")] = hora;
                    linha[getColIndice("Idade")] = idade;
                    linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                    linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                    linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                    linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                    linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                    linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                    linha[getColIndice("Interface")] = rs.getString("int_codigo");
                    linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                    linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                    
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        // The multi-guide code is built like the displayed code but from the
                        // mother requisition. Código Temp. keeps the row's own code because
                        // ordenaExamesMultiGuia overwrites Código with this value.
                        String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                        multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                        linha[getColIndice("Multiguia")] = multiguia;
                        linha[getColIndice("Código Temp.")] = reqCodigo;
                    }
                    // Only split exams get a child-tube list; for the rest that column stays null.
                    if (rs.getBoolean("exameDesm")) {
                        linha[getColIndice("Tubos Filhos")] = getTubosExameDesm(rs);
                    }
                    dadosTemp.add(linha);
                }
                
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    exames = ordenaExamesMultiGuia(dadosTemp);
                }
                else {
                    exames = dadosTemp;
                }
                
                // Rows are handed to the table sorted on the Código column.
                tabelaExames.setSortedData(exames, getColIndice("Código"), true);
                tabelaExames.grabFocus();
            }
            finally {
                // The result set is closed in finally; the statement is closed only when that
                // block completes normally.
                if (rs != null) {
                    rs.close();
                }
            }
            ps.close();
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        
        setAmpulheta(false);
    }

    /**
     * Splits the comma-separated "tubos" column, so "101,102" gives ["101", "102"]. A blank value
     * gives an empty list. The split result is a fixed-size list.
     */
    private List<String> getTubosExameDesm(ResultSet rs) throws SQLException {
        String tubos = rs.getString("tubos");
        List<String> tubosFilho = new ArrayList<>();

        if (!Funcoes.textoVazio(tubos)) {
            tubosFilho = Arrays.asList(tubos.split(","));
        }
        return tubosFilho;
    }

    void tabelaExames_keyTyped(KeyEvent e) {
        // Alt combinations are consumed so they do not reach the search box; only letters and
        // digits open it, starting with the typed character.
        if(e.isAltDown()){
            e.consume();
        }
        else if(Character.isLetterOrDigit(e.getKeyChar())){
            showLocalizar(e.getKeyChar());
        }
    }
    
    public ArrayList getExames() {
        return exames;
    }
    
    @Override
    public String getAtalhos() {
        // An empty string means this tab shows no shortcut hint.
        return "";
    }

    @Override
    public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade,
        String req_data, String req_hora, String pac_exames) {
    // não faz nada    
    }

    @Override
    public void showPopupMenu(MouseEvent e) {
        popupPendente.show(e.getComponent(), e.getX(), e.getY());
    }
    
    /**
     * Collapses runs of adjacent rows that share multi-guide code, tube, interface and exam,
     * keeping the first row of each run. It relies on the query's order by multiguia, tube and
     * exam to make such rows adjacent. Each kept row has its Código replaced by the multi-guide
     * code. For example, rows (guide G, tube 5, exam GLI), (G, 5, GLI), (G, 5, URE) give two rows,
     * GLI and URE, both showing G as their code.
     */
    protected ArrayList ordenaExamesMultiGuia(ArrayList lista) throws SQLException {
        ArrayList nova = new ArrayList();
        int tuboFilha = getColIndice("Exame da Rotina");
        int tubo = getColIndice("Tubo");
        int exames = getColIndice("Exame");
        int materiais = getColIndice("Cód. Mat.");
        int equip = getColIndice("Interface");
        int codigo = getColIndice("Multiguia");
        if (lista.size() > 0) {
            // Rows are removed from the front of the input, so the caller's list is empty when
            // this returns.
            Object[] temp = (Object[]) lista.remove(0);
            while (lista.isEmpty() == false) {
                Object[] prox = (Object[]) lista.remove(0);
                // The string comparisons use the full multi-guide code; the substring result is
                // not assigned.
                String reqa = (String) temp[codigo];
                reqa.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reca = (String) temp[tubo];
                String inta = (String) temp[equip];
                String reqb = (String) prox[codigo];
                reqb.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String recb = (String) prox[tubo];
                String intb = (String) prox[equip];
                String exaa = (String) temp[exames];
                String exab = (String) prox[exames];
                
                if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                    if (inta.equalsIgnoreCase(intb) && exaa.equalsIgnoreCase(exab)) {
                        // The duplicate in prox is dropped and temp stays the current row, so a
                        // later different row still triggers temp's output.
                        continue;
                    }else 
                    {
                        if (temp!=null){
                            temp[getColIndice("Código")] = temp[codigo];
                            // Código is set before the array is copied, so the output row shows
                            // the multi-guide code. Only the array is copied, not the values in
                            // it.
                            nova.add(temp.clone());
                        }
                        temp=prox;
                    }
                }
                else {
                    if (temp!=null){
                        temp[getColIndice("Código")] = temp[codigo];
                        nova.add(temp.clone());
                    }
                    temp = prox;
                }
            }
            // The last row held in temp is output here, because the loop only outputs a row when a
            // different one follows it.
            if (temp!=null){
                temp[getColIndice("Código")] = temp[codigo];
                nova.add(temp.clone());
            }
            return nova;
        }
        else {
            return nova;
        }
    }
}
