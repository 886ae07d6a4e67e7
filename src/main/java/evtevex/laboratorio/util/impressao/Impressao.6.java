package evtevex.laboratorio.util.impressao;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/***
 * Classe para armazenar todas as impressões do sistema de laboratório.
 */
public class Impressao {
    
    /**
     * These names equal the column aliases selected in adicionaMedicamento, which reads each value
     * back by that alias.
     */
    public static final String[] CAMPOS_MEDICAMENTO = { "codigoMedicamento","descricaoMedicamento",
		"dosagemMedicamento","horaDosagemMedicamento","dataDosagemMedicamento" };

    /**
     * Every entry point here is static synchronized, so all prints through this class take the
     * same class lock and run one at a time. The collection label methods pass type 1 and the
     * triage methods pass type 2.
     */
    public synchronized static void imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir, boolean mostrarMensagem, boolean isAgendamento) throws Exception {
         ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, 1, mostrarMensagem, false, isAgendamento,false);
    }
    
    public synchronized static void imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir, int tipoEtiqueta) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, tipoEtiqueta, true);
    }

    public synchronized static void imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir, int tipoEtiqueta, boolean impressaoAutomaticaColetaSelecionada) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, tipoEtiqueta, true,impressaoAutomaticaColetaSelecionada, false,false);
    }

    /**
     * Only this collection overload returns the printer's result.
     */
    public synchronized static boolean imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir) throws Exception {
        boolean retorno = ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, 1, true,false);
        return retorno;
    }

    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String usuario, boolean mostrarMensagem) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, null, null, true, usuario, 2, mostrarMensagem);
    }

    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String usuario) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, usuario, 2);
    }

    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String codigoExame, int codigoMaterial, String usuario, boolean reimprimir) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, new String[] { codigoExame }, new int[] { codigoMaterial }, reimprimir, usuario, 2, true);
    }

    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String[] codigoExame, String usuario, boolean reimprimir, boolean mostrarMensagem) throws Exception {
       
        String[] exames = null;
        int[] materiais = null;

        // codigoExame alterna código do exame e código do material
        if (codigoExame != null) {
            // codigoExame must have an even length. An odd length makes the loop read
            // codigoExame[i+1] past the end, and a non-numeric material code makes Integer.valueOf
            // throw. Example: {"GLI","1","HEM","3"} gives exames {"GLI","HEM"} and materiais
            // {1,3}. A null array passes null for both to the printer.
            exames = new String[codigoExame.length/2];
            materiais = new int[codigoExame.length/2];
            int pos = 0;
            for (int i = 0; i < codigoExame.length; i += 2) {
                exames[pos] = codigoExame[i];
                materiais[pos++] = Integer.valueOf(codigoExame[i+1]);
            }
        }

        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, exames, materiais, reimprimir, usuario, 2, mostrarMensagem);
    }

    /**
     * 0 selects the patient certificate, and imprimirAtestadoAcompanhante passes 1. The printer
     * comes from the local parameter impressoraAtestado.
     */
    public synchronized static void imprimirAtestadoPaciente(String codigoFilial, String codigoRequisicao) throws SQLException {
		Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        String impressoraAtestado = ParametrosLocais.getParametro("impressoraAtestado");
        ImprimirAtestado imprimirAtestado = new ImprimirAtestado();
        imprimirAtestado.imprimir(codigoFilial, codigoRequisicao, 0, st, st2, false,impressoraAtestado, ParametrosGerais.getLayCodigo());
        Conexao.fecharStatement(st, st2);
    }

    public synchronized static void imprimirAtestadoAcompanhante(String codigoFilial, String codigoRequisicao) throws SQLException {
		Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        ImprimirAtestado imprimirAtestado = new ImprimirAtestado();
        String impressoraAtestado = ParametrosLocais.getParametro("impressoraAtestado");
        imprimirAtestado.imprimir(codigoFilial, codigoRequisicao, 1, st, st2, false,impressoraAtestado, ParametrosGerais.getLayCodigo());
        Conexao.fecharStatement(st, st2);
    }


    /**
     * The column order follows the order of concatenation: comprovante fields first, then cash
     * entry fields, then scheduling columns. Reordering these calls changes the layout of the
     * generated columns.
     */
    public synchronized static String[] getCamposComprovante() {
        return ImprimirComprovante.adicionaColunasAgendamento(ArraysUtil.concatenar(ImprimirComprovante.adicionaColunasComprovante(CAMPOS_COMPROVANTE), CAMPOS_LANCAMENTO_CAIXA));
    }

    public synchronized static String[] getCamposGuia(int qtdeColunas) {
        return ImprimirGuia.adicionaColunasGuia(CAMPOS_GUIA, qtdeColunas);
    }

    public synchronized static String[] getCamposRecibo() {
        // The number of exam columns follows ParametrosGerais.getQtdeExamesCC(), so the column
        // list changes with that parameter.
        return ImprimirRecibo.adicionaColunasAgendamento(ArraysUtil.concatenar(ImprimirRecibo.adicionaColunasRecibo(CAMPOS_RECIBO, ParametrosGerais.getQtdeExamesCC()), CAMPOS_LANCAMENTO_CAIXA));
    }
    
    public synchronized static String[] getCamposAnexoCobranca() {
        return ImprimirAnexoCobranca.adicionaColunasAgendamento(ImprimirAnexoCobranca.adicionaColunasAnexo(ArraysUtil.concatenar(CAMPOS_ANEXO_COBRANCA, CAMPOS_LANCAMENTO_CAIXA), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante()));
    }
    
    public synchronized static String[] getCamposCapa() {
        return ImprimirCapa.adicionaColunasAgendamento(ImprimirCapa.adicionaColunasCapa(CAMPOS_CAPA, ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante()));
    }
    
    public synchronized static String[] getCamposAnexo() {
        return ImprimirAnexo.adicionaColunasAgendamento(ImprimirAnexo.adicionaColunasAnexo(ArraysUtil.concatenar(CAMPOS_ANEXO, CAMPOS_LANCAMENTO_CAIXA), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante()));
    }

    public synchronized static String[] getCamposProtocoloDestino() {
        return ImprimirComprovante.adicionaColunasComprovante(CAMPOS_PROTOCOLO_DESTINO);
    }

    /**
     * Builds 5 fields x 10 = 50 column names, grouped by field:
     * codigoMedicamento01..codigoMedicamento10, then descricaoMedicamento01..10, and so on. The
     * suffix must be formatted exactly as in adicionaMedicamento, or the names there will not
     * match.
     */
    public synchronized static String[] getCamposMedicamento() {

	int QTDE = 10;
		
	int contador = 0;
	String[] retorno = new String[CAMPOS_MEDICAMENTO.length*QTDE];

        for(String s: CAMPOS_MEDICAMENTO)
            for(int i = 1; i <= QTDE; i++)
                retorno[contador++] = s + Funcoes.formataDecimal("00", i);

        return retorno;
    }

    /**
     * Any failure, including a SQLException, is caught and logged here, and the method returns an
     * empty string. The statement is always closed in finally.
     */
    public static String pegaAMB(String codigoFilial, String codigoExame, String codigoMaterial, String codigoConvenio, String metodologia) throws SQLException {
        Statement st = Conexao.getStatement();
        String retorno = "";

        try {
            retorno = pegaAMB(st, codigoFilial, codigoExame, codigoMaterial, codigoConvenio, metodologia);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "Impressao: 1771");
        } finally {
           Conexao.fecharStatement(st);
        }

        return retorno;

    }
    
    public static String pegaAMB(Statement st, String codigoFilial, String codigoExame, String codigoMaterial, String codigoConvenio, String metodologia) throws SQLException {
        return pegaAMB(st,codigoFilial,codigoExame,codigoMaterial,codigoConvenio,metodologia,ParametrosGerais.getPrecoMetodologia());
    }

    /**
     * With pesquisarPorMetodologia the AMB code from the methodology price table wins when it is
     * not blank after trimming. Otherwise the plain price table code is used, and an empty string
     * when neither row exists. Without it only the plain price table is consulted.
     */
    public static String pegaAMB(Statement st, String codigoFilial, String codigoExame, String codigoMaterial, String codigoConvenio, String metodologia, boolean pesquisarPorMetodologia) throws SQLException {

        StringBuilder buf = new StringBuilder();

        if(pesquisarPorMetodologia) {
            buf.append(" select COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb, '') as amb from convenios a ");
            buf.append(" left join detalhetabelaprecometodologia dtm on a.fil_codigo = dtm.fil_codigo and a.tpe_codigo = dtm.tpe_codigo and dtm.met_codigo = ?");
            buf.append(" and upper(dtm.exa_codigo) = upper(?)");
            buf.append(" and dtm.mco_codigo = ?");
        } else {
            buf.append(" select COALESCE(dtp.dtp_codamb, '') as amb from convenios a ");
        }

        buf.append(" left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and a.tpe_codigo = dtp.tpe_codigo and upper(dtp.exa_codigo) = upper(?");
        buf.append(") and dtp.mco_codigo = ?");
        buf.append(" where a.fil_codigo = ?");
        buf.append(" and a.con_codigo = ?");
		
        ResultSet result = null;
        String amb = "";
        PreparedStatement ps = null;
		
        try {
            ps = st.getConnection().prepareStatement(buf.toString());
            int indice = 1;
            // Bind order must follow the placeholders in the text: methodology, exam and material
            // for the methodology join, then exam, material, branch and insurer. Both sides are
            // uppercased, so exam codes match regardless of case. codigoExame must not be null.
            // Only the first result row is read.
            if (pesquisarPorMetodologia) {
                ps.setObject(indice++, metodologia, Types.OTHER);
                ps.setString(indice++, codigoExame.toUpperCase());
                ps.setObject(indice++, codigoMaterial, Types.OTHER);
            }
            ps.setString(indice++, codigoExame.toUpperCase());
            ps.setObject(indice++, codigoMaterial, Types.OTHER);
            ps.setObject(indice++, codigoFilial, Types.OTHER);
            ps.setObject(indice, codigoConvenio, Types.OTHER);
            result = ps.executeQuery();
            if (result.next())
                amb = result.getString("amb");
        } finally {
            fechaConexao(result);
            if (ps != null) ps.close();
        }
		
        return amb;
    }

    /**
     * The descending order with limit 1 keeps only the most recent payment, so the map holds at
     * most one value per field. It stays empty when the requisition has no payment link.
     */
    public static HashMap<String,Object> buscaDadosLancamentoRequisicao(String filial, String requisicao,Statement st) throws SQLException{
        HashMap<String, Object> hash = new HashMap<String, Object>();
        StringBuilder buf = new StringBuilder("select a.lcx_codigo as codigoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_tipo as debitoCreditoUltimoPagamentoRequisicao,");
        buf.append("a.lcx_datahora as dataHoraUltimoPagamentoRequisicao,");
        buf.append("a.lcx_valor as valorUltimoPagamentoRequisicao, a.lcx_banco as bancoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_agencia as agenciaUltimoPagamentoRequisicao, a.lcx_documento as documentoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_obs as observacaoUltimoPagamentoRequisicao, a.lcx_tipodocumento as tipoDocumentoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_tipopagamento as tipoPagamentoUltimoPagamentoRequisicao, a.lcx_nrcheque as numeroChequeUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_validadecartao as validadeCartaoUltimoPagamentoRequisicao, a.lcx_nrcartao as numeroCartaoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_cartaocredito as cartaoCreditoUltimoPagamentoRequisicao, a.lcx_conta as contaUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_conciliacao as dataConciliacaoUltimoPagamentoRequisicao, a.lcx_vencimento as dataVencimentoUltimoPagamentoRequisicao, ");
        buf.append("a.usr_codigo as codigoUsuarioUltimoPagamentoRequisicao, a.est_codigo as codigoEstacaoUltimoPagamentoRequisicao, ");
        buf.append("a.cco_reduzido as codigoContaCorrenteUltimoPagamentoRequisicao, c.cco_conta as contaContaCorrenteUltimoPagamentoRequisicao, ");
        buf.append("c.cco_titular as titularContaCorrenteUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_nomepagador as nomePagadorPagamentoRequisicao, a.lcx_cpfpagador as cpfPagadorPagamentoRequisicao, ");
        buf.append("req.req_nomeplano as nomeDoPlano ");
        buf.append("from requisicaolanctocaixa b ");
        buf.append("left join lanctocaixa a on b.fil_codigo = a.fil_codigo and b.lcx_codigo = a.lcx_codigo and b.est_codigo = a.est_codigo ");
        buf.append("left join contacorrente c on a.fil_codigo = c.fil_codigo and a.cco_reduzido = c.cco_reduzido ");
        buf.append("left join requisicao req on b.fil_codigo = req.fil_codigo and b.req_codigo = req.req_codigo ");
        buf.append("where b.fil_codigo = ? and b.req_codigo = ?");
        // para trazer apenas o registro mais recente de pagamento
        buf.append(" order by a.lcx_codigo desc ");
        buf.append(" limit 1 ");

         ResultSet rs = null;
         PreparedStatement ps = null;
         try{
            ps = preparaConsulta(st, buf.toString(), filial, requisicao);
            rs = ps.executeQuery();
            while (rs.next()){
                // Every name in CAMPOS_LANCAMENTO_CAIXA is looked up as a column alias of the
                // query above. A name with no alias, or any failure converting a value, stores an
                // empty string instead of aborting the whole map. Debit or credit, document type
                // and payment type codes are stored as the descriptions returned by Tipos.
                for (String c:CAMPOS_LANCAMENTO_CAIXA){
                    try{
                        if(rs.findColumn(c)>-1){
                            if(c.equalsIgnoreCase("debitoCreditoUltimoPagamentoRequisicao")){
                                hash.put(c, Tipos.tipoLancamentoCaixa(rs.getString(c)));
                            }else if(c.equalsIgnoreCase("tipoDocumentoUltimoPagamentoRequisicao")){
                                hash.put(c, Tipos.tipoDocumento(rs.getString(c)));
                            }else if(c.equalsIgnoreCase("tipoPagamentoUltimoPagamentoRequisicao")){
                                hash.put(c, Tipos.tipoPagamento(rs.getString(c)));
                            }else{
                                hash.put(c, rs.getObject(c));
                            }
                        }
                    }catch(Exception ex){
                        hash.put(c, "");
                    }
                }
           }
         }finally{
            if(rs!=null)
             rs.close();
            if(ps!=null)
             ps.close();
         }
        return hash;
    }

    /**
     * Each medication row goes into the next numbered column set (01, 02, ...) of the last table
     * row, so the caller must add that row first. A value is written only when findColumn returns
     * a positive index. Medications beyond the columns created by getCamposMedicamento are
     * therefore dropped, and column 0 is never written.
     */
    public static void adicionaMedicamento(String codigoFilial, String codigoRequisicao, ModeloGridTable tabela, Statement st) throws SQLException {
		
        StringBuilder buf = new StringBuilder("select a.mto_codigo as codigoMedicamento, b.mto_descricao as descricaoMedicamento, ");
        buf.append("a.rem_dosagem as dosagemMedicamento, a.rem_horadose as horaDosagemMedicamento, ");
        buf.append("a.rem_datadose as dataDosagemMedicamento from requisicaomedicamento a ");
        buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");
        buf.append(" where a.fil_codigo = ? and req_codigo = ?");
		
        int coluna = 1;
        ResultSet rs = null;
        PreparedStatement ps = null;
	
        try {
            ps = preparaConsulta(st, buf.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
	
            while (rs.next()) {
	
                String codigo = Funcoes.formataDecimal("00", coluna++);
                int posicao = -1;
	
                if ( (posicao = tabela.findColumn("codigoMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getString("codigoMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("descricaoMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getString("descricaoMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("dosagemMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getString("dosagemMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("horaDosagemMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getTime("horaDosagemMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("dataDosagemMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getDate("dataDosagemMedicamento"), tabela.getRowCount()-1, posicao);
	
	    }
        } finally {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
        }
    }

    public static String comparaNomeImpressoraReduzido(String nomeReduzido) {

        return comparaNomeImpressoraReduzido(nomeReduzido,
        ParametrosLocais.getParametro("tamanhoNomeImpressoras"),
        Funcoes.getNomeImpressorasLocais());
    }

    /**
     * The length parameter only acts as a switch. When it is a positive number, the first local
     * printer whose name starts with nomeReduzido is returned. Otherwise, or when none matches,
     * nomeReduzido comes back unchanged. Example: "ETQ" with local printers {"LASER1","ETQ-SALA2"}
     * gives "ETQ-SALA2". An empty nomeReduzido matches the first printer.
     */
    public static String comparaNomeImpressoraReduzido( String nomeReduzido,String tamanhoNomeImpressora,String[] impressorasLocais){
        String retorno = nomeReduzido;

        if (Funcoes.isNumeric(tamanhoNomeImpressora) &&
			Integer.parseInt(tamanhoNomeImpressora) > 0) {

            for (String s : impressorasLocais) {
                if (s.startsWith(nomeReduzido)) {
                    retorno = s;
                    break;
                }
            }
        }
        return retorno;
    }

    /**
     * Returns the distinct expected delivery dates of non-excluded exams, sorted and separated by
     * spaces. A null date adds only a separator, and the final trim removes spaces at the ends.
     */
    public static String pegaDatasEntregaParcial(Statement s, String codigoFilial, String codigoRequisicao) throws SQLException{

        StringBuilder bui = new StringBuilder();
        bui.append("select distinct exr_dataentregaprev from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        bui.append(" and exr_excluido = false ");
        bui.append(" order by exr_dataentregaprev");

        StringBuilder retorno = new StringBuilder();
        ResultSet rs = null;

        PreparedStatement ps = null;
        try {
            ps = preparaConsulta(s, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            while (rs.next()) {
                retorno.append(!DBUtil.campoNull(rs.getString("exr_dataentregaprev")) ?
                    Funcoes.formataData("dd/MM/yyyy HH:mm",
                    rs.getTimestamp("exr_dataentregaprev")) : "").append(" ");
            }
        } finally {
            if(rs != null) rs.close();
            if(ps != null) ps.close();
        }

        return retorno.toString().trim();
    }
    
    /**
     * Dates are deduplicated by their formatted text, so two collection times within the same
     * minute appear once. They keep the order the rows arrive in, which the query leaves unsorted.
     * Excluded exams and empty dates are skipped.
     */
    public static String pegaDatasColetaExames(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        
        StringBuilder bui = new StringBuilder();
        bui.append(" select exr_datamaterial, exr_excluido from examerequisicao ");
        bui.append(" where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        StringBuilder retorno = new StringBuilder();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            while(rs.next()){
                if(!rs.getBoolean("exr_excluido")&&!DBUtil.campoNull(rs.getString("exr_datamaterial"))){
                    String data = Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("exr_datamaterial"));
                    if(!retorno.toString().contains(data)){
                        retorno.append(data).append(" ");
                    }
                }
            }
        }finally{
            fechaConexao(rs);
            if(ps != null) ps.close();
        }
        return retorno.toString().trim();
    }
    
    /**
     * Returns true as soon as one non-excluded exam has situation F or R. No row is read beyond
     * the first.
     */
    public static boolean verificaExamesSemMaterial(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        
        boolean retorno = false;
        StringBuilder bui = new StringBuilder();
        bui.append("select exa_codigo from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        bui.append(" and (exr_situacao = '").append("F").append("' ");
        bui.append(" or exr_situacao = '").append("R").append("')");
        bui.append(" and exr_excluido = false ");
        
        PreparedStatement ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
        try {
            ResultSet rs = ps.executeQuery();
            retorno = rs.next();
        } finally {
            ps.close();
        }
        
        return retorno;
    }
    
    /**
     * Only the first row in date order is examined. The method returns null when the requisition
     * has no non-excluded exam or that first date is null.
     */
    public static Date pegaDataColetaRequisicaoProduto(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        
        StringBuilder bui = new StringBuilder();
        bui.append("select distinct exr_datamaterial from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        bui.append(" and exr_excluido = false ");
        bui.append(" order by exr_datamaterial");
        PreparedStatement ps = null;
        
        ResultSet rs = null;
        
        try {
            ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            if(rs.next()){
                if(!DBUtil.campoNull(rs.getString("exr_datamaterial"))){
                    return rs.getTimestamp("exr_datamaterial");
                }else{
                    return null;
                }
            }else{
                return null;
            }
        } finally {
            if(rs != null) rs.close();
            if(ps != null) ps.close();
        }
    }
    
    /**
     * campo is placed into the SQL text rather than bound, so it must be a column name of
     * examerequisicao. The method returns null when there is no row or the maximum is null.
     */
    public static Date pegaUltimaDataExameRequisicao(Statement st, String codigoFilial, String codigoRequisicao, String campo) throws SQLException{
        
        StringBuilder bui = new StringBuilder();
        bui.append("select max(").append(campo).append(") from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        bui.append(" and exr_excluido = false ");
        PreparedStatement ps = null;
        
        ResultSet rs = null;
        
        try {
            ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            if(rs.next()){
                if(!DBUtil.campoNull(rs.getString(1))){
                    return rs.getTimestamp(1);
                }else{
                    return null;
                }
            }else{
                return null;
            }
        } finally {
            if(rs != null) rs.close();
            if(ps != null) ps.close();
        }
    }

    /**
     * The earliest timestamp is picked in Java by comparing each accepted row against the current
     * minimum. It stays null when no row is accepted.
     */
    public static Date pegaPrimeiraDataExameRequisicao(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        StringBuilder sql = new StringBuilder();
        sql.append(" select exr_datamaterial, exr_excluido from examerequisicao ");
        sql.append(" where fil_codigo = ?");
        sql.append(" and req_codigo = ?");
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            Date dataExame = null;
            ps = preparaConsulta(st, sql.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            while(rs.next()){
                if(dataVazia(rs, "exr_datamaterial")&&(dataExame == null || dataExame.after(rs.getTimestamp("exr_datamaterial")))){
                    dataExame = rs.getTimestamp("exr_datamaterial");
                }
            }
            return dataExame;
        }finally{
            fechaConexao(rs);
            if(ps != null) ps.close();
        }
    }

    public static Date pegaPrimeiraDataHistoricoSituacoes(Statement st, String codigoFilial, String codigoRequisicao, String situacao) throws SQLException{
        return pegaPrimeiraDataHistoricoSituacoes(st,codigoFilial,codigoRequisicao,"","",situacao);
    }

    /**
     * Binds the values in order to the placeholders 1..n as untyped parameters, so the server
     * converts them to the column types. The Statement only supplies the connection. The caller
     * owns the returned PreparedStatement and must close it.
     */
    private static PreparedStatement preparaConsulta(Statement st, String sql, String... valores) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        for (int i = 0; i < valores.length; i++)
            ps.setObject(i + 1, valores[i], Types.OTHER);
        return ps;
    }

}
