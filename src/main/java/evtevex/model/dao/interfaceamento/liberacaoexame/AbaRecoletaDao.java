/*
 * Lists the interface results of one piece of equipment that are marked for recollection, for the
 * Recoleta tab of exam release editing. pesquisarRecoletasInterface joins the interface result,
 * request, patient, method, material and exam-request tables, adds the WHERE text from
 * getCondicaoWhere, runs the query and passes the ResultSet to converterResultadoParaLista, which
 * builds one AbaRecoletaVO object graph per row. ParametrosGerais.isAgruparGuiasInterface decides
 * both whether a multiguia column is selected and how rows are sorted. hasColumn lets the
 * converter handle either result shape.
 */
package evtevex.model.dao.interfaceamento.liberacaoexame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.interfaceamento.liberacaoexame.AbaRecoletaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * TELA : Editar Liberacao de Exame. ABA : Recoleta.
 *
 */
public class AbaRecoletaDao {

    /**
     * Pesquisa uma lista de exames a serem recoletados.
     *
     * @param filiais
     * @param coletas
     * @param destinos
     * @param equipamento
     * @return lista de exames
     * @throws java.sql.SQLException
     */
    public List<AbaRecoletaVO> pesquisarRecoletasInterface(String[] filiais, String[] coletas, String[] destinos, int equipamento) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
        sql.append("a.ier_situacao, a.ier_xmlvalores,a.usr_codigo, b.req_anomes, b.req_idade, ");
        sql.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
        sql.append("a.int_codigo,  f.met_codigo, ");
        // A row counts as urgent when the whole request is urgent or the per-exam function says
        // so; coalesce turns a null from that function into false, so the OR cannot yield null.
        sql.append("(b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, ");
        sql.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev, ");
        sql.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, a.ier_resultadoalterado ");
        // The multiguia column exists only when guide grouping is on; the ORDER BY below reads the
        // same flag, so it sorts by multiguia only in that case.
        sql.append((ParametrosGerais.isAgruparGuiasInterface()) ? ", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia " : "");
        sql.append("from interfaceexamerequisicao a ");
        sql.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
        sql.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
        // Left join: a result with no method row for its exam, material and interface is still
        // listed, with met_codigo null.
        sql.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
        sql.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
        sql.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
        // The WHERE text already ends with the fixed equipment, situation and deletion filters, so
        // ORDER BY can follow it directly.
        sql.append(this.getCondicaoWhere(filiais, coletas, destinos, equipamento));
        sql.append((ParametrosGerais.isAgruparGuiasInterface()) ? " order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo" : " order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");

        PreparedStatement ps = Conexao.getPreparedStatement(sql.toString());
        ResultSet rs = ps.executeQuery();

        // Conversion reads every row before the statement and result set are closed below.
        List<AbaRecoletaVO> lista = this.converterResultadoParaLista(rs);
        rs.close();
        ps.close();

        return lista;
    }

    /**
     * Metodo para montar o WHERE do SQL.
     *
     * @param filiais
     * @param coletas
     * @param destinos
     * @param equipamento
     * @return filtro de pesquisa
     */
    private String getCondicaoWhere(String[] filiais, String[] coletas, String[] destinos, int equipamento) {
        // Each non-empty filter array adds a clause ending in " and ", so the equipment condition
        // appended last always completes the chain. Null or empty arrays add nothing, and the
        // search is then limited only by equipment, situation and deletion flags.
        StringBuilder where = new StringBuilder(" where ");

        if (filiais != null && filiais.length > 0) {
            where.append(" a.fil_codigo  in (");

            // Each branch code is quoted after its inner quotes are doubled, and a null code is
            // written as bare null. Example: {"1","2"} gives a.fil_codigo in ('1', '2', then the
            // replace below cuts the trailing ", " before ") and " closes the list.
            for (String codFilial : filiais) {
                where.append(codFilial == null ? "null" : "'" + escaparAspas(codFilial) + "'").append(", ");
            }

            where.replace(where.length() - 2, where.length(), "");
            where.append(") and ");
        }

        // Collection codes are filtered against the request's b.col_codigo in the same way, each
        // value quoted and escaped.
        if (coletas != null && coletas.length > 0) {
            where.append(" b.col_codigo  in (");

            for (String codColeta : coletas) {
                where.append("'").append(escaparAspas(codColeta)).append("', ");
            }

            where.replace(where.length() - 2, where.length(), "");
            where.append(") and ");
        }

        // Destination codes are filtered against b.des_codigo with the same build-and-trim
        // pattern.
        if (destinos != null && destinos.length > 0) {
            where.append(" b.des_codigo  in (");

            for (String codDestino : destinos) {
                where.append("'").append(escaparAspas(codDestino)).append("', ");
            }

            where.replace(where.length() - 2, where.length(), "");
            where.append(") and ");
        }

        where.append(" a.int_codigo = ").append(equipamento);
        where.append(" and (a.ier_situacao = ").append(12);
        where.append(" or e.exr_situacao = '").append("R").append("')");
        where.append(" and e.exr_excluido = false and b.req_excluida = false ");

        return where.toString();
    }

    /**
     * Duplica as aspas simples para uso do valor dentro de um literal SQL.
     */
    private static String escaparAspas(String valor) {
        // Doubling quotes keeps a value such as O'Hara as one literal, 'O''Hara', instead of
        // ending the string early; null is returned unchanged.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Converte o resultado obtido após execução da instrução SQL para lista de
     * AbaRecoletaVO.
     *
     * @param rs resultset da pesquisa
     * @return lista
     * @throws java.sql.SQLException
     */
    private List<AbaRecoletaVO> converterResultadoParaLista(ResultSet rs) throws SQLException {
        // Returns an empty list when rs is null or holds no rows.
        List<AbaRecoletaVO> lista = new ArrayList<AbaRecoletaVO>();

        while (rs != null && rs.next()) {
            FilialVO filial = new FilialVO();
            // The same FilialVO instance is linked to both the request and the interface result,
            // so a change made through one is seen through the other.
            filial.setCodigo(rs.getInt("fil_codigo"));

            PacienteVO paciente = new PacienteVO();
            paciente.setNome(rs.getString("pac_nome"));
            paciente.setSexo(rs.getString("pac_sexo"));

            RequisicaoVO requisicao = new RequisicaoVO();
            requisicao.setCodigo(rs.getInt("req_codigo"));
            requisicao.setAnoMes(rs.getString("req_anomes"));
            requisicao.setIdade(rs.getInt("req_idade"));
            // req_urgente here is the combined urgency computed in the query, not the raw request
            // column.
            requisicao.setUrgente(rs.getBoolean("req_urgente"));
            requisicao.setFilial(filial);
            requisicao.setPaciente(paciente);

            InterfaceVO inter = new InterfaceVO();
            inter.setCodigo(rs.getInt("int_codigo"));

            UsuarioVO usuario = new UsuarioVO();
            usuario.setCodigo(rs.getString("usr_codigo"));

            RecipienteVO recipiente = new RecipienteVO();
            recipiente.setCodigo(rs.getInt("rec_codigo"));

            ExameVO exame = new ExameVO();
            exame.setCodigo(rs.getString("exa_codigo"));

            MaterialColetaVO materialColeta = new MaterialColetaVO();
            materialColeta.setCodigo(rs.getInt("mco_codigo"));
            materialColeta.setAbreviatura(rs.getString("mco_abreviatura"));

            InterfaceExameRequisicaoVO ier = new InterfaceExameRequisicaoVO();
            ier.setSituacao(rs.getInt("ier_situacao"));
            ier.setXmlValores(rs.getString("ier_xmlvalores"));
            ier.setRackPos(rs.getString("ier_rackpos"));
            ier.setResultadoAlterado(rs.getInt("ier_resultadoalterado"));
            ier.setFilial(filial);
            ier.setRequisicao(requisicao);
            ier.setInterfaceamento(inter);
            ier.setUsuario(usuario);
            ier.setRecipiente(recipiente);
            ier.setExame(exame);
            ier.setMatColeta(materialColeta);

            MetodologiaVO metodologia = new MetodologiaVO();
            // When the left join found no method row, getInt returns 0 for the SQL null, so the
            // method code is then 0.
            metodologia.setCodigo(rs.getInt("met_codigo"));

            AbaRecoletaVO abaRecoleta = new AbaRecoletaVO();
            abaRecoleta.setDataEntregaPrev(rs.getDate("exr_dataentregaprev"));
            abaRecoleta.setAlternativo(rs.getString("emi_alternativo"));
            // Checked on each row because the column appears only when guide grouping was enabled
            // while the query was built.
            if (hasColumn(rs, "multiguia")) abaRecoleta.setMultiguia((rs.getString("multiguia")));

            abaRecoleta.setInterfaceExameRequisicao(ier);
            abaRecoleta.setMetodologia(metodologia);

            lista.add(abaRecoleta);
        }

        return lista;
    }

    private boolean hasColumn(ResultSet rs, String column) {
        try {
            // findColumn throws SQLException when the label is absent, and that exception becomes
            // a false result; any other findColumn failure also gives false.
            rs.findColumn(column);
            return true;
        } catch (SQLException sqlex) {
            // coluna ausente no resultado
        }
        return false;
    }

}
