/*
 * Connects the LIS to an instrument through two ODBC data sources taken from the first configured
 * equipment: requests are written as rows of a worklist table, and results are read back from a
 * list table. enviarRequisicao builds one worklist row per tube, commits it, then updates the LIS
 * situation of each exam. buscarResultados reads every result row, splits its sample id back into
 * filial, requisition and tube codes, maps the method code to a LIS exam and stores the cleaned,
 * rounded value. Both connections are static, so all instances share them, and each construction
 * replaces them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    public static final int QTDE_EXAMES_TOTAL_RACK = 59;
    public static final int QTDE_EXAMES_ENVIO_RACK = 35;
  
    /**
     * Opened with auto-commit off, so every write through it needs an explicit commit, as
     * enviarRequisicao does after its insert.
     */
    public static Connection connWorklist;
    /**
     * Both connection fields keep their previous value, null on first use, when the constructor
     * fails before reaching their assignment.
     */
    public static Connection connResults;


    public InterfaceListener() {
        try {
            ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
            String fonteWorklist    = c.getFonteOdbcWorklist();
            String fonteResults     = c.getFonteOdbcResultados();
            // Loads the JDBC-ODBC bridge driver so DriverManager can resolve the jdbc:odbc: URLs
            // below; a failure is only logged, and no connection is opened.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            InterfaceListener.connWorklist = DriverManager.getConnection("jdbc:odbc:" + fonteWorklist, "", "");
            InterfaceListener.connWorklist.setAutoCommit(false);
            InterfaceListener.connWorklist.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            InterfaceListener.connResults = DriverManager.getConnection("jdbc:odbc:" + fonteResults, "", "");
            InterfaceListener.connResults.setAutoCommit(false);
            InterfaceListener.connResults.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        } catch (ClassNotFoundException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Bravo:Interfacelistener:23");
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Bravo:Interfacelistener:37");
        }
        
    }
    /**
     * The serial framing callbacks do nothing or return null; this interface moves data through
     * the worklist and list tables.
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    @Override
    public void dataChanged() {
    }

    @Override
    public void handShakeCharReceived(char i) {
    }

    @Override
    public String getMsgEnd() {        
        return null;
    }

    @Override
    public String getMsgStart() {
        return null;
    }

    @Override
    public String parse(String line) {
        return null;
    }


    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
        String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
        String mco_codigo, String rec_codigo, String exames, String acao) {
        String [] temp;

        try {
            // Each part goes through preencheString with its own tube digit count and '0', so that
            // buscarResultados can cut the id back apart at those same widths.
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(),'0',1);

            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);
            
            StringBuilder sql = new StringBuilder();
            StringBuilder values = new StringBuilder();
            List<String> parametros = new ArrayList<String>();
            
            sql.append("insert into worklist (");
            values.append(" ) values (");

            sql.append("id ");
            values.append("?");
            // Parameters are collected in the same order as the ? placeholders: id, name, posit,
            // then one per method. Category and dilution are written as literals and take no
            // parameter.
            parametros.add(codigo.toString());
            
            sql.append(",name ");
            values.append(",?");
            parametros.add(pac_nome);
            
            // Category is added only when a sex is given; any value other than F, case ignored, is
            // sent as man.
            if (!Funcoes.textoVazio(pac_sexo)) {
                sql.append(",category");
                if (pac_sexo.equalsIgnoreCase("F")) {
                    values.append(",'woman'");
                } else {
                    values.append(",'man'");
                }
            }
            sql.append(",posit");
            values.append(",?");
            parametros.add(rackposition);
            
            sql.append(",dilution");
            values.append(", null");

            // Exams arrive separated by spaces; a trailing space adds no entry, but two spaces in
            // a row give an empty code.
            temp = exames.split(" ",0);
            ExameMaterial exa_lista[] = new ExameMaterial[temp.length];
            int i=-1;
            for (String t:temp) {
                exa_lista[++i] = new ExameMaterial(t, new Integer(mco_codigo));
            }

            // The method columns are built from the array that anexarCodigoMaterial returns.
            exa_lista = ExamesUtil.anexarCodigoMaterial(temp, mco_codigo);
            for (i = 0; i < exa_lista.length; i++) {
                ExameMaterial exa = exa_lista[i];
                // Each LIS exam code is replaced by the instrument's alternative code for this
                // filial, material and interface; for exams "A B" the columns are method1 and
                // method2.
                String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);
                
                sql.append(",method").append(i + 1);
                values.append(",?");
                parametros.add(exa_alternativo);
                
            }
            sql.append(values.toString()).append(")");
            PreparedStatement ps = InterfaceListener.connWorklist.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            for (int p = 0; p < parametros.size(); p++) {
                ps.setString(p + 1, parametros.get(p));
            }
            ps.execute();
            // The worklist row is committed before the LIS situations are touched, so a later
            // failure in those updates does not undo the insert on this connection.
            InterfaceListener.connWorklist.commit();
            Statement st = Conexao .getStatement();
            for (String exame : temp) {
                // A situation below 2 becomes 1; 2 or above becomes 3, which buscarResultados then
                // treats as a repetition.
                int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo,  int_codigo, null
                        , (atual  < 2) ? 1 : 3);
            }
            Conexao.arquivaSQL();
            fireAtualizarTabela(0);
            return "Exame enviado com sucesso para " + pac_nome;

        } catch (Exception e) {
            // A failure is logged and anulaSQL is called, and the message is returned to the
            // caller rather than thrown.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString() ;
        }


    }
    
    
    
    
    public void buscarResultados(){
        Statement st    = Conexao.getStatement();
        Statement st2   = Conexao.getStatement();
        Statement stResults = null;

        try {
            StringBuilder sql = new StringBuilder();
            // Ordering by sampleid, then methodid, keeps each tube's results together.
            sql.append("select sampleid, methodid, result, [abs result] from list order by sampleid, methodid");

            stResults = InterfaceListener.connResults.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = stResults.executeQuery(sql.toString());

            while (rs.next()) {
                String req_codigo       = rs.getString("sampleid");
                String alternativo      = rs.getString("methodid");
                String resultado        = rs.getString("result");
                
                // Limpar resultado de lixo (e.g. .nkgugk>)
                StringBuilder r = new StringBuilder();
                // Only the leading number is kept, and '.' becomes ','. For example, "12.5 mg/dl"
                // gives "12,5" and "-3.2>" gives "-3,2". A leading letter gives "". A row with a
                // null result is skipped.
                if (resultado == null) {
                    continue;
                }
                for (char c : resultado.toCharArray()){
                    if (Character.isDigit(c) || c=='-' || c=='.')
                            r.append((c=='.') ? "," :c);
                    else
                        break;
                    
                }
                resultado = r.toString();
                
                // The sampleid is cut at the widths enviarRequisicao used to build it: with widths
                // 2 and 6, "01123456007" gives filial "01", requisition "123456" and tube "007".
                String fil_codigo       = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo              = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                
                String rec_codigo       = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                req_codigo              = req_codigo.substring(0,ParametrosGerais.getDigitosTuboRequisicao());
                
                String int_codigo       = getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);

                // Rows that cannot be matched are reported through fireExcecaoEncontrada and
                // skipped, so one bad row does not stop the rest.
                if (int_codigo == null) {
                    fireExcecaoEncontrada("Interfaceamento do exame " + alternativo + " não encontrado para requisição " +
                            fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }
                
                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);
                if (exame == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + alternativo + " não encontrado para requisição " +
                            fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }
                
                Map<String, Object> dados = new HashMap<String, Object>();
                int sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
                // The cleaned value is rounded for this exam, material and interface before it is
                // stored.
                resultado = arrendondaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo);
                String campo;
                // A situation below 3 (sent or first result) stores the value as the first result
                // and sets situation 2; otherwise it goes to the repetition column and sets 4.
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                dados.put(campo, resultado);

                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(),  int_codigo, null,
                        sit < 3 ? 2 : 4);
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(),  int_codigo, dados);
            }

        } catch (Exception e) {
            // Any exception, such as a sampleid shorter than the filial and requisition widths,
            // stops the remaining rows and calls anulaSQL.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
        } finally {
            // Closes the LIS statements, then the results statement, which also closes its
            // result set.
            Conexao.fecharStatement(st, st2, stResults);
        }
            
    }
  
}
