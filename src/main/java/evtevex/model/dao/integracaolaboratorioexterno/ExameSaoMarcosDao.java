/*
 * Reads and updates the examessaomarcos table, which holds exam, material and XML data per filial
 * and external lab. It also looks up requisitions and requested exams for received Sao Marcos
 * exams. Both loadExamesSaoMarcos overloads take their base query from getSql and turn rows into
 * VOs through getMapObject. Every other method builds its own SQL and runs it through Conexao, and
 * the methods share no state.
 */
package evtevex.model.dao.integracaolaboratorioexterno;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.parsers.saomarcos.ExameSaoMarcos;
import evtevex.model.vo.cadastro.exame.ExameSaoMarcosVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExameSaoMarcosDao {
    /**
     * Carrega os exames da tabela examessaomarcos
     */
    public Map<String, ExameSaoMarcosVO> loadExamesSaoMarcos(int codigoLabExterno, String codigoFilial) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // With no further filter, this returns every exam of the external lab in the filial.
        sql.append(this.getSql(codigoLabExterno, codigoFilial));

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

        return this.getMapObject(rs);
    }

    /**
     * Carrega um exame da tabela examessaomarcos
     */
    public Map<String, ExameSaoMarcosVO> loadExamesSaoMarcos(int codigoLabExterno, String codigoExame, String codigoFilial) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append(this.getSql(codigoLabExterno, codigoFilial));
        // This is appended after getSql's where clause, so it narrows the result with an extra AND
        // on the exam code.
        sql.append("  and sma_codexame = ").append(StringUtil.textoDBEscape(codigoExame));

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

        return this.getMapObject(rs);
    }

    /**
     * Builds the select shared by both loads, filtered by filial and lab. codigoFilial is appended
     * as written, so it must be numeric text such as "1".
     */
    private String getSql(int codigoLabExterno, String codigoFilial){
    	  StringBuilder sql = new StringBuilder();
          sql.append(" select distinct ");
          sql.append(" fil_codigo, lae_codigo, sma_codexame, sma_descricaoexame, sma_codmaterial, sma_descricaomaterial, sma_xml");
          sql.append(" from examessaomarcos ");
          sql.append("  where fil_codigo = ").append(codigoFilial);
          sql.append("  and lae_codigo = ").append(codigoLabExterno);
          return sql.toString();
    }
    /**
     * Overwrites sma_xml on every row matching filial, lab and exam code. The filial code is also
     * passed to executeUpdate together with the statement.
     */
    public void atualizarXml(String codigoFilial, int codigoLabExterno, String codigoExame, String xml) throws SQLException{
    	StringBuilder sql = new StringBuilder();
        sql.append(" update examessaomarcos set sma_xml = ").append(StringUtil.textoDBEscape(xml));
        sql.append("  where fil_codigo = ").append(codigoFilial);
        sql.append("  and lae_codigo = ").append(codigoLabExterno);
        sql.append("  and sma_codexame = ").append(StringUtil.textoDBEscape(codigoExame));

        Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), sql.toString());
    }
    
    /**
     * Returns sma_xml of the first matching row. It returns null when no row matches, or when the
     * exam code is empty, because the query is then never run.
     */
    public String getXml(String codigoLabExterno, String codigoExameLabApoio, String codigoFilial) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("select sma_xml \n");
        sql.append("from examessaomarcos \n");
        sql.append("where \n");
        sql.append("  fil_codigo = ").append(codigoFilial).append(" and \n");
        sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
        sql.append("  sma_codexame = ").append(StringUtil.textoDBEscape(codigoExameLabApoio));
        String tmp = null;

        // The SQL is built before this check, but it only runs when there is an exam code.
        if(!Funcoes.textoVazio(codigoExameLabApoio)) {
            ResultSet res = Conexao.executeQuery(st, sql);
            if(res.next())
                tmp = res.getString("sma_xml");
        }
        return tmp;
    }
    
    /**
     * Keys the map on sma_codexame. When one exam has two rows, for example materials A and B, the
     * later row replaces the earlier one, so the map holds one VO per exam code.
     */
    private Map<String, ExameSaoMarcosVO> getMapObject(ResultSet rs) throws SQLException{
    	Map<String, ExameSaoMarcosVO> exames = new HashMap<String, ExameSaoMarcosVO>();

        while (rs.next()) {
        	ExameSaoMarcosVO exameSaoMarcosVO = new ExameSaoMarcosVO();
        	exameSaoMarcosVO.setSmaCodExame(rs.getString("sma_codexame"));
        	exameSaoMarcosVO.setDescricaoExame(rs.getString("sma_descricaoexame"));
        	exameSaoMarcosVO.setSmaCodMaterial(rs.getString("sma_codmaterial"));
        	exameSaoMarcosVO.setSmaDescricaoMaterial(rs.getString("sma_descricaomaterial"));
        	exameSaoMarcosVO.setFilCodigo(rs.getInt("fil_codigo"));
        	exameSaoMarcosVO.setLaeCodigo(rs.getInt("lae_codigo"));
        	exameSaoMarcosVO.setSmaxml(rs.getString("sma_xml"));

        	exames.put(rs.getString("sma_codexame"), exameSaoMarcosVO);
        }
        return exames;
    }

	/**
	 * Reports whether a requisition with this code exists in the filial and is not marked
	 * excluded. Both values are escaped as text literals.
	 */
	public boolean buscaRequisicao(String filial, String requisicao) throws SQLException {
		StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("select req_codigo \n");
        sql.append("from requisicao \n");
        sql.append("where \n");
        sql.append("  fil_codigo = ").append(StringUtil.textoDBEscape(filial)).append(" and \n");
        sql.append("  req_codigo = ").append(StringUtil.textoDBEscape(requisicao)).append(" and \n");
        sql.append("  not req_excluida");
        
        String req_codigo = null;
        
        ResultSet res = Conexao.executeQuery(st, sql);
        if(res.next())
            req_codigo = res.getString("req_codigo");

        // A missing row leaves req_codigo null, which counts as empty and gives false.
        return !Funcoes.textoVazio(req_codigo);
	}

    /**
     * Fetches the first row for a requisition's exam and material, with patient, exam, lot and
     * method data joined in. It returns null when nothing matches or when the requisition or exam
     * row is excluded.
     */
    public Registro localizaExame(ExameSaoMarcos exameSaoMarcos, String codigoExame, String codigoMaterial) throws SQLException {
        StringBuilder sql = new StringBuilder("select \n");
        sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
        // met_codigo is taken from the lab mapping of this requisition's own lot (g) if present.
        // Failing that it comes from the linked requisition's lot (gb), and last from the
        // exam-material default (e).
        sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(COALESCE(g.met_codigo, gb.met_codigo), e.met_codigo) as met_codigo, \n");
        sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
        sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, leer.exa_codigo as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, b.exr_resposta, \n");
        sql.append("  a.req_guia, b.exr_codautorizacao, b.exr_solicitadotiss \n");
        sql.append("from requisicao a \n");
        sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
        sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
        sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
        // Only mappings with non-empty ele_xmllabexterno join, so an empty XML leaves the g
        // columns null and the coalesce falls through.
        sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
        // rr links this requisition to another one through req_kodigo; fb and gb then look up lot
        // entries recorded under that other requisition.
        sql.append("left join requisicaorequisicao rr on a.fil_codigo = rr.fil_codigo and a.req_codigo = rr.req_kodigo  \n");
        sql.append("left join loteexternoexamerequisicao fb on rr.fil_codigo = fb.fil_kodigo and rr.req_codigo = fb.req_codigo and b.exa_codigo = fb.exa_codigo and b.mco_codigo = fb.mco_codigo \n");
        sql.append("left join examematcoletalabexterno gb on fb.fil_codigo = gb.fil_codigo and fb.exa_codigo = gb.exa_codigo and fb.mco_codigo = gb.mco_codigo and fb.lae_codigo = gb.lae_codigo and gb.ele_xmllabexterno is not null and gb.ele_xmllabexterno <> '' \n");
        // leer yields examePai, the exam that this lot entry is grouped under, when one exists.
        sql.append("left join loteexternoexamerequisicaodesm leer on f.fil_codigo = leer.fil_codigo and f.req_codigo = leer.req_codigo  and f.exa_codigo = leer.exa_kodigo and f.mco_codigo = leer.mco_kodigo and f.lae_codigo = leer.lae_codigo\n");
        sql.append(" where \n");
        sql.append("  a.fil_codigo = ").append(exameSaoMarcos.getCodigoFilial()).append(" and \n");
        sql.append("  a.req_codigo = ").append(exameSaoMarcos.getCodigoRequisicao()).append(" and \n");
        sql.append("  b.exa_codigo = ").append(StringUtil.textoDBEscape(codigoExame));
        sql.append("  and b.mco_codigo = ").append(StringUtil.textoDBEscape(codigoMaterial));
        sql.append("  and a.req_excluida = false and b.exr_excluido = false \n");

        ResultSet res = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

        Registro reg = null;
        // Only the first row is used, even if the joins produce more than one.
        if(res.next())
            reg = new Registro(res);

        return reg;
    }

    /**
     * Lists the lab's exam-material mappings whose XML contains the received exam code as a codigo
     * element. For code GLI the pattern is "%<codigo>GLI</codigo>%", matched case-insensitively.
     */
    public List<Registro> consultaRelacionamentoMatColeta(ExameSaoMarcos exameSaoMarcos) throws SQLException{
        StringBuilder sql = new StringBuilder("select \n");
        sql.append(" emc.fil_codigo, emc.exa_codigo, emc.mco_codigo, emc.lae_codigo, ele_xmllabexterno \n");
        sql.append("from examematcoletalabexterno emc \n");
        sql.append("where \n");
        sql.append("  emc.fil_codigo = ").append(exameSaoMarcos.getCodigoFilial()).append(" and \n");
        sql.append("  emc.lae_codigo = ").append(exameSaoMarcos.getCodigoLaboratorioExterno()).append(" and \n");
        sql.append("  emc.ele_xmllabexterno ilike ").append(StringUtil.textoDBEscape("%<codigo>" + exameSaoMarcos.getCodigoExame() + "</codigo>%"));

        ResultSet res = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

        Registro reg = null;
        List<Registro> listaExames = new ArrayList<Registro>();
        // Every matching mapping is returned, one Registro per row, and the list is empty when
        // none match.
        while(res.next()){
            reg = new Registro(res);
            listaExames.add(reg);
        }


        return listaExames;
    }
}
