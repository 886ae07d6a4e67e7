/*
 * Produces a report of patient counts per city and branch, with each branch's registration,
 * address, city and neighbourhood details, and also fetches stored report XML by code.
 * carregaPacientesPorCidade turns the filters held in one PacientesPorCidadeVO into a single
 * grouped SQL query and returns a new VO for each result row. isAdicionarCondicoesDeBusca decides
 * whether the optional exam, sector and insurer filters must restrict which patients are counted.
 */
package evtevex.model.dao.consultas;

import evtevex.comum.Conexao;
import evtevex.model.vo.consultas.PacientesPorCidadeVO;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class PacientesPorCidadeDAO
{

    public PacientesPorCidadeDAO()
    {
    }

    /**
     * The input VO supplies branches, cities, a date range and optional exam, sector and insurer
     * lists. The returned list holds fresh VOs, one per city and branch group, ordered by branch
     * code, then city name, then count ascending.
     */
    public ArrayList carregaPacientesPorCidade(PacientesPorCidadeVO pacientesPorCidadeVO) throws Exception
    {
        ArrayList<PacientesPorCidadeVO> resposta = new ArrayList<PacientesPorCidadeVO>();

        StringBuilder buf = new StringBuilder();

        buf.append("select");
        // The derived table below is distinct per patient and branch, so a patient with several
        // requisitions still adds only 1 to this count.
        buf.append(" count(a.pac_codigo) as contagem,");
        buf.append("a.cid_codigo as codigoCidade,");
        buf.append("b.cid_nome as nomeCidade,");
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," +
                "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        buf.append("from");
        buf.append(" paciente a ");
        buf.append("inner join cidades b on (a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo)");

        // Left joins keep a patient counted even when the branch has no row in filiais_postocoleta
        // or no city or neighbourhood row; those columns then come back null.
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
                "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
                "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        // The derived table "exame" holds distinct (patient, branch) pairs with requisitions in
        // the chosen branches that match every non-empty optional filter.
        buf.append(" left join (select distinct r.pac_codigo, r.fil_codigo from requisicao r");
        // exr_excluido=false sits in the join condition, so deleted exam rows become nulls instead
        // of removing the requisition; an exam filter then drops those nulls.
        buf.append(" left join examerequisicao er on (r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo and er.exr_excluido=false)");
        buf.append(" left join examesetor es on (r.fil_codigo = es.fil_codigo and er.exa_codigo=es.exa_codigo)");
        buf.append(" left join convenios g on (r.fil_codigo = g.fil_codigo and r.con_codigo=g.con_codigo)");
        buf.append(" where r.fil_codigo in (");
        buf.append(pacientesPorCidadeVO.getFiliaisToString());
        buf.append(")");

        // Each optional filter is appended only when its list has entries; an empty list places no
        // restriction on that field.
        if (!pacientesPorCidadeVO.isExamesVazio())
        {
            buf.append(" and er.exa_codigo in (");
            buf.append(pacientesPorCidadeVO.getExamesToString());
            buf.append(")");
        }

        if (!pacientesPorCidadeVO.isSetoresVazio())
        {
            buf.append(" and es.set_codigo in (");
            buf.append(pacientesPorCidadeVO.getSetoresToString());
            buf.append(")");
        }

        if (!pacientesPorCidadeVO.isConveniosVazio())
        {
            buf.append(" and g.con_codigo in (");
            buf.append(pacientesPorCidadeVO.getConveniosToString());
            buf.append(")");
        }

        buf.append(" order by pac_codigo)");
        buf.append(" as exame on (a.fil_codigo = exame.fil_codigo and a.pac_codigo = exame.pac_codigo)");

        buf.append(" where");
        buf.append(" a.fil_codigo in (");
        buf.append(pacientesPorCidadeVO.getFiliaisToString());
        buf.append(") and a.cid_codigo in (");
        buf.append(pacientesPorCidadeVO.getCidadesToString());
        // The start date is compared against the full timestamp, while the end compares only the
        // date part, so a patient registered at any hour on the final day is still included.
        buf.append(") and pac_datahora >= '");
        buf.append(pacientesPorCidadeVO.getDataInicialToString());
        buf.append("'  and cast(pac_datahora as date) <= '");
        buf.append(pacientesPorCidadeVO.getDataFinalToString());
        buf.append("'");

        // Without this condition the left join to "exame" never excludes anyone. If only an exam
        // list is given, a patient with no matching requisition gets a null exame.pac_codigo, the
        // equality is not true, and that patient drops out of the count.
        if (isAdicionarCondicoesDeBusca(pacientesPorCidadeVO))
        {
            buf.append(" and exame.pac_codigo=a.pac_codigo");
            buf.append(" and exame.fil_codigo=a.fil_codigo");
        }

        // Every non-aggregated selected column must appear here for the grouping to be valid, so
        // any branch column added to the select must be added here too.
        buf.append(" group by");
        buf.append(" codigoCidade,");
        buf.append("nomeCidade,");
        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");

        buf.append(" order by");
        buf.append(" codigoFilial,");
        buf.append(" nomecidade,");
        buf.append("contagem");

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        
        while (rs.next())
        {
            // The parameter variable is reused for a fresh VO per row; the filter object is no
            // longer needed once the SQL is built.
            pacientesPorCidadeVO = new PacientesPorCidadeVO();
            pacientesPorCidadeVO.setContagem(rs.getInt("contagem"));
            pacientesPorCidadeVO.setCodigoCidade(rs.getInt("codigoCidade"));
            pacientesPorCidadeVO.setNomeCidade(rs.getString("nomeCidade"));
            pacientesPorCidadeVO.setCodigoFilial(rs.getInt("codigoFilial"));
            pacientesPorCidadeVO.setDescricaoFilial(rs.getString("descricaoFilial"));
            pacientesPorCidadeVO.setCnpjFilial(rs.getString("cnpjFilial"));
            pacientesPorCidadeVO.setEnderecoFilial(rs.getString("enderecoFilial"));
            pacientesPorCidadeVO.setComplementoFilial(rs.getString("complementoFilial"));
            pacientesPorCidadeVO.setCepFilial(rs.getString("cepFilial"));
            pacientesPorCidadeVO.setFoneFilial(rs.getString("foneFilial"));
            pacientesPorCidadeVO.setFaxFilial(rs.getString("faxFilial"));
            pacientesPorCidadeVO.setRazaoSocialFilial(rs.getString("razaoSocialFilial"));
            pacientesPorCidadeVO.setCnesFilial(rs.getString("cnesFilial"));
            pacientesPorCidadeVO.setCodigoCidadeFilial(rs.getString("codigoCidadeFilial"));
            pacientesPorCidadeVO.setDescricaoCidadeFilial(rs.getString("descricaoCidadeFilial"));
           pacientesPorCidadeVO.setEstadoCidadeFilial(rs.getString("estadoCidadeFilial"));
           pacientesPorCidadeVO.setCodigoBairroFilial(rs.getString("codigoBairroFilial"));
           pacientesPorCidadeVO.setDescricaoBairroFilial(rs.getString("descricaoBairroFilial"));

            resposta.add(pacientesPorCidadeVO);
        }

        return resposta;
    }

    /**
     * Returns rel_xml from the first row whose rel_codigo matches, or the empty string when none
     * does; a SQL NULL column yields null.
     */
    public String carregaRelatorioSistema(long codigo) throws Exception
    {
        String resposta = "";

        StringBuilder buf = new StringBuilder("select rel_xml from relatoriosistema ");

        buf.append("where rel_codigo = ");
        buf.append(codigo);

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

        if (rs.next())
        {
            resposta = rs.getString("rel_xml");
        }
        return resposta;
    }

    /**
     * True when at least one of the exam, sector or insurer lists has entries, matching the
     * filters added conditionally inside the derived table.
     */
    private boolean isAdicionarCondicoesDeBusca(PacientesPorCidadeVO pacientesPorCidadeVO)
    {
        return !pacientesPorCidadeVO.isExamesVazio() || !pacientesPorCidadeVO.isSetoresVazio() || !pacientesPorCidadeVO.isConveniosVazio();
    }
}
