/*
 * Builds and runs the patient contact report query, then turns each result row into an array
 * ordered by the service's field list. Each row of historicoregistrocontato is left-joined to its
 * requisition, exams, patient, city, contact reason, breed, species and the requisition's branch.
 * geraRelatorio is the entry point: it calls montaSQL, which joins a fixed SELECT/FROM to the
 * WHERE fragments from the getValorFiltro helpers and the ORDER BY from getValorOrdem, and then
 * maps each row. getModeloRealtorio fetches the stored report layout on its own. The only shared
 * state is the ordem map, filled once in the constructor and read by getValorOrdem.
 */
package evtevex.model.dao.relatorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRegistroContatoPaciente;
import evtevex.relatorio.bean.RetornoFiltroIdade;
import evtevex.service.relatorio.recepcao.RelatorioRegistroContatoPacienteService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatorioRegistroContatoPacienteDao {

    /**
     * Maps the sort labels accepted as ordemRelatorio to ORDER BY fragments; HashMap lookup is
     * exact, so the label must match, including accents and the slash in "Cidade/Estado".
     */
    private HashMap<String, String> ordem;

    /**
     * Text sorts wrap the column in UPPER so ordering ignores letter case, and the city choice
     * breaks ties on the state column.
     */
    public RelatorioRegistroContatoPacienteDao() {
        this.ordem = new HashMap<>();
        this.ordem.put("Código", "pac.pac_codigo asc");
        this.ordem.put("Nome", "UPPER(pac.pac_nome) asc");
        this.ordem.put("Cidade/Estado", "UPPER(cid.cid_nome) asc, cid.cid_uf asc");
    }

    /**
     * Each filter array is skipped when Funcoes.objectIsNull reports it as null, but filtroEstado
     * is dereferenced without a check and ordemRelatorio must be one of the keys in ordem, or
     * building the ORDER BY fails.
     */
    public List<Object> geraRelatorio(String[] filtroFilial, String[] filtroCidade, String[] filtroConvenio, String[] filtroDestino, Object[] filtroMedico, String[] filtroColeta, Object[] filtroPaciente, String[] filtroSetor, String filtroDataInicial, String filtroDataFinal, String filtroEstado, String ordemRelatorio) throws SQLException {

        final String sql = montaSQL(filtroFilial, filtroCidade, filtroConvenio, filtroDestino, filtroMedico, filtroColeta, filtroPaciente, filtroSetor, filtroDataInicial, filtroDataFinal, filtroEstado, ordemRelatorio);
        final List<Object> listDados = new ArrayList<>();
        final Statement st = Conexao.getStatement();
        final ResultSet rs = Conexao.executeQuery(st, sql);
        while (rs.next()) {
            // The array has one slot per name in the service's field list, in that order, so
            // report fields line up with getCampos() positions and not with the SELECT order.
            final Object[] registro = new Object[RelatorioRegistroContatoPacienteService.getCampos().length];
            for (int posicao = 0; posicao < RelatorioRegistroContatoPacienteService.getCampos().length; posicao++) {
                // The raw pac_sexo code is turned into display text by Tipos.tipoSexo before it is
                // stored.
                if (RelatorioRegistroContatoPacienteService.getCampos()[posicao].equals("sexoPaciente")) {
                    registro[posicao] = Tipos.tipoSexo(rs.getString(RelatorioRegistroContatoPacienteService.getCampos()[posicao]));
                } else if (RelatorioRegistroContatoPacienteService.getCampos()[posicao].equals("tituloRelatorio")) {
                    // No column feeds the title, so the same fixed text is written into every row.
                    registro[posicao] = "Relatório de Registro de Contato com Pacientes";
                } else {
                    // Any other name is read by column label, so it must match an alias in
                    // montaSQL; under JDBC an unknown label makes getObject throw SQLException.
                    registro[posicao] = rs.getObject(RelatorioRegistroContatoPacienteService.getCampos()[posicao]);
                }
            }
            listDados.add(registro);
        }
        // Rows keep the query order; a query with no matches gives an empty list.
        return listDados;
    }

    /**
     * Returns rel_xml from the relatoriosistema row whose code is this report's access module;
     * only the first row is read, and an empty string comes back when there is none.
     */
    public String getModeloRealtorio() throws SQLException {
        String codigoRelatorio = "";
        final StringBuilder buf = new StringBuilder();
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(RelatorioRegistroContatoPaciente.getModuloAcesso());
        final ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        if (rs.next()) {
            codigoRelatorio = rs.getString("rel_xml");
        }
        return codigoRelatorio;
    }

    private String montaSQL(final String[] filtroFilial, final String[] filtroCidade, final String[] filtroConvenio,
                            final String[] filtroDestino, final Object[] filtroMedico, final String[] filtroColeta, final Object[] filtroPaciente,
                            final String[] filtroSetor, final String filtroDataInicial, final String filtroDataFinal,
                            final String filtroEstado, final String ordemRelatorio) {
        final StringBuilder buf = new StringBuilder();
        // The aliases in this list are the labels geraRelatorio reads by name, so renaming one
        // here means renaming it in the service's field list too.
        buf.append(" SELECT ");
        buf.append(" req.req_codigo as codigoRequisicao, ");
        buf.append(" req.req_data AS dataUltimoAtendimento, ");
        buf.append(" pac.pac_codigo AS codigoPaciente, ");
        buf.append(" pac.pac_nome AS nomePaciente, ");
        buf.append(" pac.pac_nomesocial AS nomeSocialPaciente, ");
        buf.append(" pac.pac_sexo AS sexoPaciente, ");
        buf.append(" pac.pac_datanasc AS dataNascimentoPaciente, ");
        buf.append(" pac.pac_vip AS vipPaciente, ");
        buf.append(" pac.pac_grpsangue AS grupoSanguineoPaciente, ");
        buf.append(" pac.pac_fatorrh AS fatorRhPaciente, ");
        buf.append(" pac.pac_fatordu AS fatorDuPaciente, ");
        buf.append(" pac.pac_cor AS corPaciente, ");
        buf.append(" pac.pac_observ AS observacaoPaciente, ");
        buf.append(" pac.pac_dadoclinico AS dadoClinicoPaciente, ");
        buf.append(" pac.pac_peso AS pesoPaciente, ");
        buf.append(" pac.pac_altura AS alturaPaciente, ");
        buf.append(" pac.pac_titularconv AS titularConvenioPaciente, ");
        buf.append(" pac.pac_profissao AS profissaoPaciente, ");
        buf.append(" pac.pac_rg AS rgPaciente, ");
        buf.append(" pac.pac_cpf AS cpfPaciente, ");
        buf.append(" pac.pac_estcivil AS estadoCivilPaciente, ");
        buf.append(" pac.pac_numfilho AS numeroFilhosPaciente, ");
        buf.append(" pac.pac_dum AS dumPaciente, ");
        buf.append(" pac.pac_celular AS celularPaciente, ");
        buf.append(" pac.pac_fonecomercial AS foneComercialPaciente, ");
        buf.append(" pac.pac_fone AS fonePaciente, ");
        buf.append(" pac.pac_cep AS cepPaciente, ");
        buf.append(" pac.pac_complemento AS complementoPaciente, ");
        buf.append(" pac.pac_endereco AS enderecoPaciente, ");
        buf.append(" pac.cid_codigo AS codigoCidadePaciente, ");
        buf.append(" cid.cid_nome AS cidadePaciente, ");
        buf.append(" pac.pac_email AS emailPaciente, ");
        buf.append(" pac.pac_idade AS idadePaciente, ");
        buf.append(" pac.pac_mae AS maePaciente, ");
        buf.append(" pac.pac_pai AS paiPaciente, ");
        buf.append(" pac.pac_whatsapp AS whatsAppPaciente, ");
        buf.append(" pac.pac_cartaosus AS cartaoSUSPaciente, ");
        buf.append(" pac.pac_fumante AS fumantePaciente, ");
        buf.append(" pac.pac_diabetico AS diabeticoPaciente, ");
        buf.append(" pac.pac_maladireta AS malaDireta, ");
        buf.append(" pac.pac_proprietario AS proprietarioAnimal, ");
        buf.append(" pac.pac_pelagem AS pelagemAnimal, ");
        buf.append(" rac.rac_descricao AS descricaoRacaAnimal, ");
        buf.append(" epc.epc_descricao AS descricaoEspecieAnimal, ");
        buf.append(" hrc.usr_codigo AS usuarioContato, ");
        buf.append(" hrc.hrc_datacontato AS dataContato, ");
        buf.append(" hrc.hrc_horacontato AS horaContato, ");
        buf.append(" hrc.hrc_datahoracadastro AS dataHoraCadastro, ");
        buf.append(" hrc.hrc_observacao AS observacaoHistorico, ");
        buf.append(" mct.mct_codigo AS motivoCodigo, ");
        buf.append(" mct.mct_descricao AS motivoDescricao, ");
        buf.append(" mct.mct_exigeobservacao AS motivoExigeObservacao, ");
        // These branch columns come from the filial, cidadefilial and bairrofilial aliases joined
        // at the end of FROM.
        buf.append(
                "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        // The contact history is the driving table and every other table is left-joined, so a
        // contact still appears when no requisition, exam or patient matches, unless a WHERE
        // condition on that table then rejects the nulls.
        buf.append(" FROM historicoregistrocontato hrc ");
        // Joining examerequisicao yields one row per exam of the requisition, which repeats each
        // contact; the GROUP BY below folds those copies back into one.
        buf.append(" left join examerequisicao exr on  hrc.fil_codigo = exr.fil_codigo " +
                "and hrc.req_codigo = exr.req_codigo ");
        buf.append(" left join requisicao req on req.fil_codigo = hrc.fil_codigo and req.req_codigo = hrc.req_codigo ");
        buf.append(" left join motivocontato mct on hrc.fil_codigo = mct.fil_codigo " +
                "and hrc.mct_codigo = mct.mct_codigo ");
        // Only each exam's default sector is joined, so the sector filter keeps a contact when at
        // least one of its exams has a listed default sector.
        buf.append(" left join examesetor est on\treq.fil_codigo = est.fil_codigo and exr.exa_codigo = " +
                "est.exa_codigo and est.ese_default is true ");
        buf.append(" left join paciente pac on hrc.fil_codigo = pac.fil_codigo and hrc.pac_codigo = pac.pac_codigo ");
        buf.append(" left join cidades cid on pac.fil_codigo = cid.fil_codigo and pac.cid_codigo = cid.cid_codigo ");
        buf.append(" left join medico med on req.fil_codigo = med.fil_codigo " +
                "and req.med_crm = med.med_crm  and req.med_uf = med.med_uf \tand req.med_conselho " +
                "= med.med_conselho");
        buf.append(" left join raca rac on pac.fil_codigo = rac.fil_codigo and pac.rac_codigo = rac.rac_codigo ");
        buf.append(" left join especie epc on pac.fil_codigo = epc.fil_codigo and pac.epc_codigo = epc.epc_codigo ");
        // Dados da filial, com o alias "a" da consulta trocado pela requisicao
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "
                .replace("a.", "req."));
        buf.append("WHERE ");
        // This branch condition is always written, so WHERE is never empty and each later fragment
        // can start with AND.
        buf.append("hrc.fil_codigo IN (").append(getValorFiltroFilial(filtroFilial)).append(") ");
        buf.append(getValorFiltroCidade(filtroCidade));
        buf.append(getValorFiltroConvenio(filtroConvenio));
        buf.append(getValorFiltroDestino(filtroDestino));
        buf.append(getValorFiltroMedico(filtroMedico));
        buf.append(getValorFiltroColeta(filtroColeta));
        buf.append(getValorFiltroPaciente(filtroPaciente));
        buf.append(getValorFiltroSetor(filtroSetor));
        buf.append(getValorFiltroDataInicial(filtroDataInicial));
        buf.append(getValorFiltroDataFinal(filtroDataFinal));
        buf.append(getValorFiltroEstado(filtroEstado));
        buf.append(" AND hrc.pac_codigo is not null ");
        // The null checks keep contacts whose left join found no exam or requisition; any non-null
        // deletion flag other than 'f' drops the row.
        buf.append(" and (exr.exr_excluido is null or exr.exr_excluido = 'f') ");
        buf.append(" and (req.req_excluida is null or req.req_excluida = 'f') ");
        // The list repeats every selected column, plus a few extras, so it acts like a DISTINCT
        // over the output. cid.cid_uf and hrc.fil_codigo are included because getValorOrdem may
        // sort by them. A column added to SELECT generally needs adding here too.
        buf.append("GROUP BY ");
        buf.append("req.fil_codigo, ");
        buf.append("req.req_codigo, ");
        buf.append("pac.pac_codigo, ");
        buf.append("pac.pac_nome, ");
        buf.append("pac.pac_nomesocial, ");
        buf.append("pac.pac_sexo, ");
        buf.append("pac.pac_datanasc, ");
        buf.append("pac.pac_vip, ");
        buf.append("pac.pac_grpsangue, ");
        buf.append("pac.pac_fatorrh, ");
        buf.append("pac.pac_fatordu, ");
        buf.append("pac.pac_cor, ");
        buf.append("pac.pac_observ, ");
        buf.append("pac.pac_dadoclinico, ");
        buf.append("pac.pac_peso, ");
        buf.append("pac.pac_altura, ");
        buf.append("pac.pac_titularconv, ");
        buf.append("pac.pac_profissao, ");
        buf.append("pac.pac_rg, ");
        buf.append("pac.pac_cpf, ");
        buf.append("pac.pac_estcivil, ");
        buf.append("pac.pac_numfilho, ");
        buf.append("pac.pac_dum, ");
        buf.append("pac.pac_celular, ");
        buf.append("pac.pac_fonecomercial, ");
        buf.append("pac.pac_fone, ");
        buf.append("pac.pac_cep, ");
        buf.append("pac.pac_complemento, ");
        buf.append("pac.pac_endereco, ");
        buf.append("pac.cid_codigo, ");
        buf.append("cid.cid_nome, ");
        buf.append("pac.pac_email, ");
        buf.append("pac.pac_idade, ");
        buf.append("pac.med_crm, ");
        buf.append("pac.med_conselho, ");
        buf.append("pac.med_uf, ");
        buf.append("pac.pac_mae, ");
        buf.append("pac.pac_pai, ");
        buf.append("pac.pac_whatsapp, ");
        buf.append("pac.pac_cartaosus, ");
        buf.append("pac.pac_fumante, ");
        buf.append("pac.pac_diabetico, ");
        buf.append("pac.pac_maladireta, ");
        buf.append("pac.pac_proprietario, ");
        buf.append("pac.pac_pelagem, ");
        buf.append("rac.rac_descricao, ");
        buf.append("epc.epc_descricao, ");
        buf.append("hrc.usr_codigo, ");
        buf.append("mct.mct_codigo, ");
        buf.append("hrc.hrc_datacontato, ");
        buf.append("hrc.hrc_horacontato, ");
        buf.append("hrc.hrc_datahoracadastro, ");
        buf.append("hrc.hrc_observacao, ");
        buf.append("mct.mct_descricao, ");
        buf.append("mct.mct_exigeobservacao, ");
        buf.append("cid.cid_uf, ");
        buf.append("hrc.fil_codigo, ");
        buf.append(
                "filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");

        // Rows are sorted by branch first, then by the chosen key, then by newest contact date and
        // time.
        buf.append("ORDER BY ");
        buf.append(getValorOrdem(ordemRelatorio));
        return buf.toString();
    }

    /**
     * Returns only the list that goes inside IN (...); for example {"1","3"} gives '1', '3'.
     * Without branches it falls back to Variaveis.filialPadrao, appended as is and not quoted.
     */
    private String getValorFiltroFilial(final String[] filtroFilial) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroFilial))) {
            for (int i = 0; i < filtroFilial.length; i++) {
                buf.append(literalSql(filtroFilial[i]));
                if (i < filtroFilial.length - 1) {
                    buf.append(", ");
                }
            }
        } else {
            buf.append(Variaveis.filialPadrao);
        }
        return buf.toString();
    }

    /**
     * For {"10","20"} this gives " AND pac.cid_codigo IN ('10', '20') "; a contact with no
     * matching patient has a null city and is then excluded.
     */
    private String getValorFiltroCidade(final String[] filtroCidade) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroCidade))) {
            buf.append(" AND pac.cid_codigo IN (");
            for (int i = 0; i < filtroCidade.length; i++) {
                buf.append(literalSql(filtroCidade[i]));
                if (i < filtroCidade.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Same pattern on the requisition's convenio; when set, contacts without a requisition drop
     * out, because their req columns are null.
     */
    private Object getValorFiltroConvenio(final String[] filtroConvenio) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroConvenio))) {
            buf.append(" AND req.con_codigo IN (");
            for (int i = 0; i < filtroConvenio.length; i++) {
                buf.append(literalSql(filtroConvenio[i]));
                if (i < filtroConvenio.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * These values go through StringUtil.textoDBEscape and not literalSql, so their quoting is
     * whatever that helper produces.
     */
    private Object getValorFiltroDestino(final String[] filtroDestino) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroDestino))) {
            buf.append(" AND req.des_codigo IN (");
            for (int i = 0; i < filtroDestino.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroDestino[i]));
                if (i < filtroDestino.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Each entry is an Object[] holding council, CRM and state at indexes 0 to 2, and the entries
     * are ORed into one bracketed group. When there are more entries than
     * ParametrosGerais.getQuantidadeMaximoFiltroAvancado() allows, no doctor condition is added at
     * all.
     */
    private String getValorFiltroMedico(final Object[] filtroMedico) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroMedico)) && filtroMedico.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            buf.append(" AND (");
            for (int i = 0; i < filtroMedico.length; i++) {
                final Object[] medico = (Object[]) filtroMedico[i];
                buf.append("(req.med_conselho = ");
                // String.valueOf turns a null part into the text "null", which is then quoted as
                // the literal 'null' and not SQL NULL.
                buf.append(literalSql(String.valueOf(medico[0])));
                buf.append(" and req.med_crm = ");
                buf.append(literalSql(String.valueOf(medico[1])));
                buf.append(" and req.med_uf = ");
                buf.append(literalSql(String.valueOf(medico[2])));
                buf.append(")");
                if (adicionaMaisMedico(filtroMedico, i)) {
                    buf.append(" OR ");
                }
            }
            buf.append(")");
        }
        return buf.toString();
    }

    /**
     * Returns true for every index but the last: with three doctors, i = 0 and 1 give true and i =
     * 2 gives false, so OR appears only between groups.
     */
    private boolean adicionaMaisMedico(final Object[] crm, final int i) {
        return i < crm.length - 1;
    }

    /**
     * Like the destino filter, the collection codes are escaped with StringUtil.textoDBEscape and
     * not literalSql.
     */
    private String getValorFiltroColeta(final String[] filtroColeta) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroColeta))) {
            buf.append(" AND req.col_codigo IN (");
            for (int i = 0; i < filtroColeta.length; i++) {
                buf.append(StringUtil.textoDBEscape(filtroColeta[i]));
                if (i < filtroColeta.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Only element 0 of each entry is used. A null code becomes an unquoted SQL null, which never
     * matches in IN, so such an entry selects nothing by itself.
     */
    private String getValorFiltroPaciente(final Object[] filtroPaciente) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroPaciente))) {
            buf.append(" AND pac.pac_codigo IN (");
            for (int i = 0; i < filtroPaciente.length; i++) {
                final Object[] paciente = (Object[]) filtroPaciente[i];
                buf.append(paciente[0] == null ? "null" : literalSql(String.valueOf(paciente[0])));
                if (i < filtroPaciente.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Matches against the sector of the default examesetor row joined in montaSQL.
     */
    private String getValorFiltroSetor(final String[] filtroSetor) {
        final StringBuilder buf = new StringBuilder();
        if (!(Funcoes.objectIsNull(filtroSetor))) {
            buf.append(" AND est.set_codigo IN (");
            for (int i = 0; i < filtroSetor.length; i++) {
                buf.append(literalSql(filtroSetor[i]));
                if (i < filtroSetor.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }
        return buf.toString();
    }

    /**
     * Gives an inclusive lower bound on the contact date; the input is reformatted by
     * Funcoes.formataData with the pattern yyyy/MM/dd and then quoted. The contact hour is a
     * separate column and plays no part in the date bound.
     */
    private String getValorFiltroDataInicial(final String filtroDataInicial) {
        final StringBuilder buf = new StringBuilder();
        if (!Funcoes.textoVazio(filtroDataInicial)) {
            buf.append(" AND hrc.hrc_datacontato >= '").append(Funcoes.formataData("yyyy/MM/dd", filtroDataInicial)).append("' ");
        }
        return buf.toString();
    }

    /**
     * Gives an inclusive upper bound on the contact date, built the same way as the lower bound.
     */
    private Object getValorFiltroDataFinal(final String filtroDataFinal) {
        final StringBuilder buf = new StringBuilder();
        if (!Funcoes.textoVazio(filtroDataFinal)) {
            buf.append(" AND hrc.hrc_datacontato <= '").append(Funcoes.formataData("yyyy/MM/dd", filtroDataFinal)).append("' ");
        }
        return buf.toString();
    }

    @SuppressWarnings("unused")
    private String getValorDivisao(final RetornoFiltroIdade idade) {
        if (idade.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
            return "/ 365";
        } else if (idade.getTipoIdadeIdentificador().equalsIgnoreCase("M")) {
            return "/ 30";
        }
        return "";
    }

    private String getValorFiltroEstado(final String filtroEstado) {
        final StringBuilder buf = new StringBuilder();
        if (!filtroEstado.equalsIgnoreCase("Todos")) {
            buf.append("  AND cid.cid_uf = ").append(literalSql(filtroEstado.toString())).append(" ");
        }
        return buf.toString();
    }

    /**
     * Wraps text in single quotes and doubles any quote inside it, so it's becomes 'it''s'; null
     * becomes the unquoted keyword null.
     */
    private static String literalSql(final String valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.replace("'", "''") + "'";
    }

    /**
     * For "Nome" this yields "hrc.fil_codigo, UPPER(pac.pac_nome) asc , hrc.hrc_datacontato desc,
     * hrc.hrc_horacontato desc ".
     */
    private String getValorOrdem(final String ordemRelatorio) {
        return "hrc.fil_codigo, ".concat(this.ordem.get(ordemRelatorio).concat(" ")).concat(", hrc.hrc_datacontato desc, hrc.hrc_horacontato desc ");
    }
}
