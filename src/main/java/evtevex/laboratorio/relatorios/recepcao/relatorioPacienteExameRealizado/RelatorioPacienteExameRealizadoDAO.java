/*
 * Builds and runs the SQL for a report of patients who have requisitions, filtered by branch,
 * city, neighbourhood, state, insurance, exam, destination, date range, sex, diabetic flag, doctor
 * and collection. Callers set the filter fields through the setters before calling gerarDados,
 * because the SQL text is assembled from those fields at call time. gerarDados runs montaSQL once
 * to get one row per patient, then runs montaSQLDados for each row to fetch that patient's latest
 * matching requisition. Both queries reuse the same getValorFiltro* fragments, each empty when its
 * filter is unset, so both apply the same conditions. getModeloRealtorio separately loads the
 * stored report layout.
 */
package evtevex.laboratorio.relatorios.recepcao.relatorioPacienteExameRealizado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RelatorioPacienteExameRealizadoDAO {

    private static final String SIM = "Sim";
    private static final String TODOS = "Todos";
    private static final String NAO_INFORMADO = "Não Informado";
    /**
     * Maps each sort-option label to the ORDER BY expression that getValorFiltroOrdem appends;
     * filled once by the constructor.
     */
    private HashMap<String, String> ordem;
    /**
     * When null, the default branch is used; the other array filters add no condition at all when
     * null.
     */
    private String[] filtroFiliais;
    private String[] filtroCidades;
    private String[] filtroBairro;
    private Object filtroEstados;
    private String[] filtroConvenios;
    private String[] filtroExames;
    private String[] filtroDestinos;
    private Object[] filtroMedico;
    /**
     * Parallel arrays: entry i of filtroConselho, filtroCrm and filtroUf together identify one
     * doctor in getValorFiltroMedico.
     */
    private String[] filtroCrm;
    private String[] filtroConselho;
    private String[] filtroUf;
    private String[] filtroColeta;
    /**
     * Date strings passed to Funcoes.formataData and written as yyyy/MM/dd into the between
     * clause.
     */
    private String dataInicial;
    private String dataFinal;
    private Object filtroSexo;
    private Object filtroDiabetico;
    /**
     * Label looked up in ordem; null leaves the main query without ORDER BY.
     */
    private Object filtroOrdem;

    public RelatorioPacienteExameRealizadoDAO() {
        // Must run before any query is built, since getValorFiltroOrdem reads the map.
        carregarOrdem();
    }

    private void carregarOrdem() {
        ordem = new HashMap<String, String>();
        ordem.put("Código", "pac.pac_codigo");
        ordem.put("Nome", "upper(pac.pac_nome)");
        ordem.put("Endereço completo", "pac.pac_endereco");
        ordem.put("Cidade", "pac.cid_codigo");
        ordem.put("Estado", "cid.cid_uf");
        ordem.put("Telefone", "pac.pac_celular");
        ordem.put("E-mail", "pac.pac_email");
        // The two time options sort by the dataRequisicao alias, which montaSQL defines as
        // max(req.req_data) per patient; only montaSQL gets an ORDER BY, so the alias is always
        // available there.
        ordem.put("Tempo crescente", "dataRequisicao DESC");
        ordem.put("Tempo decrescente", "dataRequisicao");
    }

    /**
     * Returns one RelatorioPacienteExameRealizadoVO per main-query row, filled from that patient's
     * detail query, with tituloRelatorio copied into every VO. A patient whose detail query
     * returns no row is left out of the list.
     */
    public List<Object> gerarDados(String tituloRelatorio) throws SQLException {
        Statement st = Conexao.getStatement();
        // A second statement is needed because running another query on st would close rs while it
        // is still being iterated.
        Statement st2 = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, montaSQL());
        List<Object> listDados = new ArrayList<Object>();
        while (rs.next()) {
            // The detail query reapplies every filter except the branch list, narrowed to this
            // branch and patient, and returns at most one row.
            ResultSet result = Conexao.executeQuery(st2, montaSQLDados(rs.getString("codigoFilial"), rs.getString("codigoPaciente")));
            if (result.next()) {
                RelatorioPacienteExameRealizadoVO dados = new RelatorioPacienteExameRealizadoVO();

                dados.getDadosPaciente().put("codigoFilial", result.getString("codigoFilial"));
                dados.getDadosPaciente().put("codigoPaciente", result.getString("codigoPaciente"));
                dados.getDadosPaciente().put("nomePaciente", result.getString("nomePaciente"));
                dados.getDadosPaciente().put("nomeSocialPaciente", result.getString("nomeSocialPaciente"));
                dados.getDadosPaciente().put("codigoRequisicao", result.getString("codigoRequisicao"));
                // Formatted as dd/MM/yyyy for display; the key is spelled dataUtlimaRequisicao,
                // and report templates must use that exact name.
                dados.getDadosPaciente().put("dataUtlimaRequisicao", Funcoes.formataData("dd/MM/yyyy", result.getDate("dataRequisicao")));
                // Turns the age() text into Portuguese, so a null tempoUltimaRequisicao would
                // throw here.
                dados.getDadosPaciente().put("tempoUltimaRequisicao", calculaTempoUltimaRequisicao(result.getString("tempoUltimaRequisicao")));
                dados.getDadosPaciente().put("celularPaciente", result.getString("celularPaciente"));
                dados.getDadosPaciente().put("telefonePaciente", result.getString("telefonePaciente"));
                dados.getDadosPaciente().put("whatsappPaciente", result.getString("whatsappPaciente"));
                dados.getDadosPaciente().put("emailPaciente", result.getString("emailPaciente"));
                // Taken from the default branch, not from this row's codigoFilial, so every VO
                // carries the same description.
                dados.getDadosPaciente().put("descricaoFilial", Variaveis.descricaoFilialPadrao);
                dados.getDadosPaciente().put("tituloRelatorio", tituloRelatorio);
                dados.getDadosPaciente().put("crmMedico", result.getString("crmMedico"));
                dados.getDadosPaciente().put("idadeRequisicao", result.getString("idadeRequisicao"));
                // Tipos.tipoIdade converts the raw req_anomes value, while the numeric idade is
                // kept as returned.
                dados.getDadosPaciente().put("anomesIdadeRequisicao", Tipos.tipoIdade(result.getString("anomesIdadeRequisicao")));
                dados.getDadosPaciente().put("generoPaciente", result.getString("generoPaciente"));

                listDados.add(dados);
            }
        }
        Conexao.fecharStatement(st);

        return listDados;
    }

    /**
     * Builds the detail query for one patient: the requisition with the highest req_codigo that
     * passes the same filters as montaSQL. codigoFilial and codigoPaciente are appended unquoted,
     * so they must be numeric text, as read from the main query.
     */
    private StringBuilder montaSQLDados(String codigoFilial, String codigoPaciente) {
    	StringBuilder buf = new StringBuilder();
    	
        buf.append(" SELECT req.req_data AS dataRequisicao, ");
        // age() gives the interval since the requisition date as text, which
        // calculaTempoUltimaRequisicao then translates.
        buf.append("        Age(req.req_data) AS tempoUltimaRequisicao, ");
        buf.append("        pac.fil_codigo     AS codigoFilial, ");
        buf.append("        pac.pac_codigo AS codigoPaciente, ");
        buf.append("        pac.pac_nome AS nomePaciente, ");
        buf.append("        req.req_codigo AS codigoRequisicao, ");
        buf.append("        pac.pac_nomesocial AS nomeSocialPaciente, ");
        buf.append("        pac.pac_celular AS celularPaciente, ");
        buf.append("        pac.pac_fone AS telefonePaciente, ");
        buf.append("        pac.pac_whatsapp AS whatsappPaciente, ");
        buf.append("        pac.pac_email AS emailPaciente, ");
        buf.append("        medico.med_crm  AS crmMedico, ");
        buf.append("        medico.med_nome   AS nomeMedico, ");
        buf.append("        req.req_idade      AS idadeRequisicao, ");
        buf.append("        req.req_anomes      AS anomesIdadeRequisicao, ");
        
		buf.append("\t\t\t\tidg.ige_descricao    AS generoPaciente ");
		
        buf.append(" FROM requisicao req ");
        buf.append(" LEFT JOIN paciente pac ");
        buf.append("       ON req.fil_codigo = pac.fil_codigo ");
        buf.append("      AND req.pac_codigo = pac.pac_codigo ");
        buf.append("        LEFT JOIN cidades cid ");
        buf.append("               ON pac.fil_codigo = cid.fil_codigo  ");
        buf.append("                  AND pac.cid_codigo = cid.cid_codigo  ");
        // This join repeats a requisition once per exam; the exam filter needs it, and the GROUP
        // BY below collapses the repeats.
        buf.append(" LEFT JOIN examerequisicao exr ");
        buf.append("       ON req.fil_codigo = exr.fil_codigo ");
        buf.append("      AND req.req_codigo = exr.req_codigo ");
        buf.append(" LEFT JOIN medico medico ");
        buf.append("      ON req.fil_codigo = medico.fil_codigo ");
        buf.append("      AND req.med_conselho = medico.med_conselho  ");
        buf.append("      And req.med_crm = medico.med_crm ");
        buf.append("      And req.med_uf = medico.med_uf ");
        
        buf.append(" LEFT JOIN coletas coleta ");
        buf.append("\t\t\tON req.fil_codigo = coleta.fil_codigo and req.col_codigo = coleta.col_codigo");
        buf.append("\t\t\tAND req.col_codigo = coleta.col_codigo");

        buf.append(" LEFT JOIN identidadegenero idg");
        // coalesce maps a null pac_genero to 0, so patients with no gender still look up
        // ige_codigo 0.
        buf.append(" \t\t\tON coalesce(pac.pac_genero, 0) = idg.ige_codigo ");
        
        // Opening the WHERE with the branch condition lets every following fragment start with
        // and.
        buf.append(" WHERE pac.fil_codigo =  ").append(codigoFilial);
        buf.append(getValorFiltroCidade());
        buf.append(getValorFiltroBairro());
        buf.append(getValorFiltroEstado());
        buf.append(getValorFiltroConvenio());
        buf.append(getValorFiltroExame());
        buf.append(getValorFiltroDestino());
        buf.append(getValorFiltroDataInicial());
        buf.append(getValorFiltroDataFinal());
        buf.append(getValorFiltroSexo());
        buf.append(getValorFiltroDiabetico());
        buf.append(getValorFiltroMedico());
        buf.append(getValorFiltroColeta());
        buf.append("  AND pac.pac_codigo =  ").append(codigoPaciente);
        buf.append(" GROUP BY pac.pac_codigo, ");
        buf.append("   pac.fil_codigo, ");
        buf.append("\t pac.pac_nome, ");
        buf.append("\t pac.pac_nomesocial, ");
        buf.append("\t pac.pac_celular, ");
        buf.append("\t pac.pac_email, ");
        buf.append("   req.req_data, ");
        buf.append("\t req.req_codigo, ");
        buf.append("   medico.med_crm, ");
        buf.append("   medico.med_nome, ");
        buf.append("   req.req_idade, ");
        buf.append("   req.req_anomes, ");
        buf.append("   idg.ige_codigo ");
        // Descending req_codigo with LIMIT 1 keeps only the requisition with the highest code; the
        // reported date and age are that requisition's.
        buf.append("ORDER BY req.req_codigo DESC LIMIT 1 ");

        return buf;
    }

    /**
     * Translates English interval units into Portuguese. For "1 year 2 mons 3 days" the steps give
     * "1 year 2 mons 3 dias", then "1 year 2 meses 3 dias", then "1 ano 2 meses 3 dias". mons must
     * be replaced before mon, or "mons" would become "mêss"; plurals keep the trailing s from the
     * input, so "years" becomes "anos".
     */
    private String calculaTempoUltimaRequisicao(String tempoUltimaRequisicao) {
        return tempoUltimaRequisicao.replaceAll("day", "dia")
                .replaceAll("mons", "meses")
                .replaceAll("mon", "mês")
                .replaceAll("year", "ano");
    }

    private boolean isRequisicaoRecente(String dataRequisicao, String periodo) {
		Date dataReq = Funcoes.stringToDate(dataRequisicao);
		Date dtPeriodo = Funcoes.stringToDate(periodo);
        if (dataReq.compareTo(dtPeriodo) >= 0) {
            if (dataReq.compareTo(dtPeriodo) == 0) {
				
			}
        }
        return true;
    }

    /**
     * Reads rel_xml for the report code returned by
     * RelatorioPacienteExameRealizado.getModuloAcesso, or returns an empty string when no row
     * matches.
     */
    public String getModeloRealtorio() throws SQLException {
        // Despite its name, this holds the layout XML text, not a code.
        String codigoRelatorio = "";
        StringBuilder buf = new StringBuilder();
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(RelatorioPacienteExameRealizado.getModuloAcesso());
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        if (rs.next()) {
            codigoRelatorio = rs.getString("rel_xml");
        }
        return codigoRelatorio;

    }

    /**
     * Builds the main query, which returns one row per patient with the newest matching
     * requisition date as max(req.req_data). crmMedico and nomeMedico are empty literals here,
     * because gerarDados reads doctor data only from the detail query.
     */
    private StringBuilder montaSQL() {
        StringBuilder buf = new StringBuilder();
        // DISTINCT plus GROUP BY on pac_codigo, fil_codigo and cid_uf gives one row per patient,
        // branch and state.
        buf.append(" SELECT  DISTINCT");
        buf.append("        max(req.req_data) as dataRequisicao, ");
        buf.append("        pac.fil_codigo     AS codigoFilial, ");
        buf.append("        pac.pac_codigo     AS codigoPaciente,  ");
        buf.append("        upper(pac.pac_nome)       AS nomePaciente, ");
        buf.append("        pac.pac_endereco   AS enderecoPaciente, ");
        buf.append("        pac.cid_codigo     AS cidadePaciente, ");
        buf.append("        cid.cid_uf         AS estadoPaciente, ");
        buf.append("        pac.pac_celular AS celularPaciente, ");
        buf.append("        pac.pac_email      AS emailPaciente, ");
        buf.append("        ''     AS crmMedico, ");
        buf.append("        ''    AS nomeMedico ");
        buf.append(" FROM   requisicao req  ");
        buf.append("        LEFT JOIN examerequisicao exr  ");
        buf.append("               ON req.fil_codigo = exr.fil_codigo  ");
        buf.append("                  AND req.req_codigo = exr.req_codigo  ");
        buf.append("        LEFT JOIN destino des  ");
        buf.append("               ON req.fil_codigo = des.fil_codigo  ");
        buf.append("                  AND req.des_codigo = des.des_codigo  ");
        buf.append("        LEFT JOIN paciente pac  ");
        buf.append("               ON req.fil_codigo = pac.fil_codigo  ");
        buf.append("                  AND req.pac_codigo = pac.pac_codigo  ");
        buf.append("        LEFT JOIN medico medico   ");
        buf.append("               ON req.fil_codigo = medico.fil_codigo   ");
        buf.append("                  AND req.med_conselho = medico.med_conselho  ");
        buf.append("                  And req.med_crm = medico.med_crm  ");
        buf.append(" \t\t\t\t\t\t\t\t\tAnd req.med_uf = medico.med_uf");
        buf.append("        LEFT JOIN cidades cid ");
        buf.append("               ON pac.fil_codigo = cid.fil_codigo  ");
        buf.append("                  AND pac.cid_codigo = cid.cid_codigo  ");
        buf.append("        LEFT JOIN bairro bai  ");
        buf.append("               ON pac.fil_codigo = bai.fil_codigo  ");
        buf.append("                  AND pac.bai_codigo = bai.bai_codigo  ");
        buf.append("        LEFT JOIN convenios con  ");
        buf.append("               ON pac.fil_codigo = con.fil_codigo  ");
        buf.append("                  AND req.con_codigo = con.con_codigo  ");
		
		buf.append("\t\t\t\tLEFT JOIN coletas coleta ");
		buf.append("\t\t\t\t\t\t\tON req.fil_codigo = coleta.fil_codigo and req.col_codigo = coleta.col_codigo");
		buf.append("\t\t\t\t         AND req.col_codigo = coleta.col_codigo");

        buf.append("        LEFT JOIN filiais_postocoleta filial  ");
        buf.append("               ON pac.fil_codigo = filial.fil_codigo  ");
        // getValorFiltroFilial always emits a condition, so each fragment after it can start with
        // and.
        buf.append(" where ");
        buf.append(getValorFiltroFilial());
        buf.append(getValorFiltroCidade());
        buf.append(getValorFiltroBairro());
        buf.append(getValorFiltroEstado());
        buf.append(getValorFiltroConvenio());
        buf.append(getValorFiltroExame());
        buf.append(getValorFiltroDestino());
        buf.append(getValorFiltroDataInicial());
        buf.append(getValorFiltroDataFinal());
        buf.append(getValorFiltroSexo());
        buf.append(getValorFiltroDiabetico());
        buf.append(getValorFiltroMedico());
        buf.append(getValorFiltroColeta());
        buf.append(" GROUP BY pac.pac_codigo, ");
        buf.append("   pac.fil_codigo, ");
        buf.append("\t cid.cid_uf ");
        // Appended after GROUP BY; empty when no sort option is chosen.
        buf.append(getValorFiltroOrdem());

        return buf;
    }

    /**
     * Looks the chosen label up in ordem; for example, Nome appends ORDER BY upper(pac.pac_nome).
     */
    private String getValorFiltroOrdem() {
        StringBuilder buf = new StringBuilder();
        if (filtroOrdem != null) {
            String o = ordem.get(filtroOrdem.toString());
            buf.append("  ORDER BY ").append(o);
        }
        return buf.toString();
    }

    /**
     * Maps the label, ignoring case, to a pac_diabetico letter: Não Informado gives I, Sim gives
     * S, and any other non-null label gives N. A null filter adds no condition.
     */
    private String getValorFiltroDiabetico() {
        StringBuilder buf = new StringBuilder();
        if (filtroDiabetico != null) {
			if (filtroDiabetico.toString().equalsIgnoreCase(NAO_INFORMADO)) {
				buf.append("  and pac.pac_diabetico = '").append("I").append("'");
			} else if (filtroDiabetico.toString().equalsIgnoreCase(SIM)) {
				buf.append("  and pac.pac_diabetico = '").append("S").append("'");
			} else {
				buf.append("  and pac.pac_diabetico = '").append("N").append("'");
			}
        }
        return buf.toString();
    }

    private String getValorFiltroEstado() {
        StringBuilder buf = new StringBuilder();
        if (filtroEstados != null && !filtroEstados.toString().equalsIgnoreCase(TODOS)) {
            buf.append("  and cid_uf = '").append(filtroEstados.toString().replace("'", "''")).append("'");
        }
        return buf.toString();
    }

    /**
     * Only the first character of the label is used as the pac_sexo code, so a label Abc filters
     * on 'A'; an empty non-null label would make substring throw StringIndexOutOfBoundsException.
     */
    private String getValorFiltroSexo() {
        StringBuilder buf = new StringBuilder();
        if (filtroSexo != null && !filtroSexo.toString().equalsIgnoreCase(TODOS)) {
            buf.append(" and pac.pac_sexo = '").append(filtroSexo.toString().substring(0, 1)).append("'");
        }
        return buf.toString();
    }

    // Completa o "between" aberto em getValorFiltroDataInicial
    private Object getValorFiltroDataFinal() {
        // Adds nothing when Funcoes.textoVazio reports dataFinal as empty; otherwise the date is
        // rewritten as yyyy/MM/dd to serve as the upper bound.
        StringBuilder buf = new StringBuilder();
        if (!Funcoes.textoVazio(dataFinal)) {
            buf.append(" and '").append(Funcoes.formataData("yyyy/MM/dd", dataFinal)).append("'");
        }
        return buf.toString();
    }

    /**
     * Opens the between that getValorFiltroDataFinal closes; both queries append the two fragments
     * one after the other, and SQL between includes both ends.
     */
    private String getValorFiltroDataInicial() {
        StringBuilder buf = new StringBuilder();
        if (!Funcoes.textoVazio(dataInicial)) {
            buf.append(" and req.req_data between '").append(Funcoes.formataData("yyyy/MM/dd", dataInicial)).append("'");
        }
        return buf.toString();
    }

    /**
     * Same shape as the other in-list builders: null adds nothing; otherwise each entry goes
     * through StringUtil.textoDBEscape, and entries are comma-separated, so two codes give in (a,
     * b).
     */
    private Object getValorFiltroDestino() {
        StringBuilder buf = new StringBuilder();
        if (filtroDestinos != null) {
            buf.append(" and req.des_codigo in (");
            for (int i = 0; i < filtroDestinos.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroDestinos[i]));
                if (i < filtroDestinos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Filters on exr.exa_codigo, which is why both queries join examerequisicao.
     */
    private Object getValorFiltroExame() {
        StringBuilder buf = new StringBuilder();
        if (filtroExames != null) {
            buf.append(" and exr.exa_codigo in (");
            for (int i = 0; i < filtroExames.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroExames[i]));
                if (i < filtroExames.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Matches the requisition's insurance code, req.con_codigo.
     */
    private Object getValorFiltroConvenio() {
        StringBuilder buf = new StringBuilder();
        if (filtroConvenios != null) {
            buf.append(" and req.con_codigo in (");
            for (int i = 0; i < filtroConvenios.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroConvenios[i]));
                if (i < filtroConvenios.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Matches the patient's neighbourhood code, pac.bai_codigo.
     */
    private Object getValorFiltroBairro() {
        StringBuilder buf = new StringBuilder();
        if (filtroBairro != null) {
            buf.append(" and pac.bai_codigo in (");
            for (int i = 0; i < filtroBairro.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroBairro[i]));
                if (i < filtroBairro.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Matches the patient's city code, pac.cid_codigo.
     */
    private String getValorFiltroCidade() {
        StringBuilder buf = new StringBuilder();
        if (filtroCidades != null) {
            buf.append(" and pac.cid_codigo in (");
            for (int i = 0; i < filtroCidades.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroCidades[i]));
                if (i < filtroCidades.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Unlike the other filters, this one always produces text and has no leading and, because
     * montaSQL places it right after where. With no branch list, it falls back to
     * Variaveis.filialPadrao, appended unquoted.
     */
    private String getValorFiltroFilial() {
        StringBuilder buf = new StringBuilder();
        if (filtroFiliais != null) {
            buf.append("   pac.fil_codigo in (");
            for (int i = 0; i < filtroFiliais.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroFiliais[i]));
                if (i < filtroFiliais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        } else {
            buf.append(" pac.fil_codigo = ").append(Variaveis.filialPadrao);
        }

        return buf.toString();
    }
    
    /**
     * Builds an OR of (conselho, crm, uf) triples taken index by index, so two doctors give and
     * ((...) or (...)). Nothing is added if any of the three arrays is null. crm sets the loop
     * length, so conselho and uf need at least as many entries. When crm is longer than
     * ParametrosGerais.getQuantidadeMaximoFiltroAvancado(), the whole doctor filter is dropped
     * rather than cut short.
     */
    private String getValorFiltroMedico() {
    	String[] conselho = getFiltroConselho();
    	String[] crm = getFiltroCrm();
    	String[] uf = getFiltroUf();
    	StringBuilder buf = new StringBuilder();
		if (conselho != null && crm != null && uf != null) {
			if (crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
				buf.append(" and (");
				for (int i = 0; i < crm.length; i++) {
					buf.append("(req.med_conselho = '");
					// String.valueOf turns a null entry into the text null; quotes are doubled to
					// keep each value inside its literal.
					buf.append(String.valueOf(conselho[i]).replace("'", "''"));
					buf.append("' and req.med_crm = '");
					buf.append(String.valueOf(crm[i]).replace("'", "''"));
					buf.append("' and req.med_uf = '");
					buf.append(String.valueOf(uf[i]).replace("'", "''"));
					buf.append("')");
		            if (adicionaMaisMedico(crm, i)) {
		                buf.append(" or ");
		            }
		        }
				buf.append(")");
			}
		}
		return buf.toString();
    }

    /**
     * Same in-list shape as the other array filters, with the null check and separator test moved
     * into existeColeta and adicionaMaisColeta.
     */
    private String getValorFiltroColeta() {
		StringBuilder buf = new StringBuilder();
		if (existeColeta()) {
			buf.append(" and req.col_codigo in (");
			for (int i = 0; i < filtroColeta.length; i++) {
				buf.append(StringUtil.textoDBEscape(filtroColeta[i]));
				if (adicionaMaisColeta(i)) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
        return buf.toString();
    }

	/**
	 * True for every index but the last, so separators go only between entries.
	 */
	private boolean adicionaMaisMedico(String[] crm, int i) {
		return i < crm.length - 1;
	}

	private boolean adicionaMaisColeta(int i) {
		return i < filtroColeta.length - 1;
	}

	private boolean existeColeta() {
		return filtroColeta != null;
	}

    public String[] getFiltroFiliais() {
        return filtroFiliais;
    }

    /**
     * Setters store the given array references; the queries read them only when gerarDados builds
     * its SQL.
     */
    public void setFiltroFiliais(String[] filtroFiliais) {
        this.filtroFiliais = filtroFiliais;
    }

    public String[] getFiltroCidades() {
        return filtroCidades;
    }

    public void setFiltroCidades(String[] filtroCidades) {
        this.filtroCidades = filtroCidades;
    }

    public String[] getFiltroBairro() {
        return filtroBairro;
    }

    public void setFiltroBairro(String[] filtroBairro) {
        this.filtroBairro = filtroBairro;
    }

    public Object getFiltroEstados() {
        return filtroEstados;
    }

    public void setFiltroEstados(Object filtroEstados) {
        this.filtroEstados = filtroEstados;
    }

    public String[] getFiltroConvenios() {
        return filtroConvenios;
    }

    public void setFiltroConvenios(String[] filtroConvenios) {
        this.filtroConvenios = filtroConvenios;
    }

    public String[] getFiltroExames() {
        return filtroExames;
    }

    public void setFiltroExames(String[] filtroExames) {
        this.filtroExames = filtroExames;
    }

    public String[] getFiltroDestinos() {
        return filtroDestinos;
    }

    public void setFiltroDestinos(String[] filtroDestinos) {
        this.filtroDestinos = filtroDestinos;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public Object getFiltroSexo() {
        return filtroSexo;
    }

    public void setFiltroSexo(Object filtroSexo) {
        this.filtroSexo = filtroSexo;
    }

    public Object getFiltroDiabetico() {
        return filtroDiabetico;
    }

    public void setFiltroDiabetico(Object filtroDiabetico) {
        this.filtroDiabetico = filtroDiabetico;
    }

    public Object getFiltroOrdem() {
        return filtroOrdem;
    }

    public void setFiltroOrdem(Object filtroOrdem) {
        this.filtroOrdem = filtroOrdem;
    }
    
    public Object[] getFiltroMedico() {
		return filtroMedico;
	}

	public void setFiltroMedico(Object[] filtroMedico) {
		this.filtroMedico = filtroMedico;
	}

	public String[] getFiltroCrm() {
		return filtroCrm;
	}

	public void setFiltroCrm(String[] filtroCrm) {
		this.filtroCrm = filtroCrm;
	}

	public String[] getFiltroConselho() {
		return filtroConselho;
	}

	public void setFiltroConselho(String[] filtroConselho) {
		this.filtroConselho = filtroConselho;
	}

	public String[] getFiltroUf() {
		return filtroUf;
	}

	public void setFiltroUf(String[] filtroUf) {
		this.filtroUf = filtroUf;
	}

	public String[] getFiltroColeta() {
		return filtroColeta;
	}

	/**
	 * Null turns off the collection filter, as checked by existeColeta.
	 */
	public void setFiltroColeta(String[] filtroColeta) {
		this.filtroColeta = filtroColeta;
	}

}
