/*
 * Builds a SQL query for exam results flagged as compulsory, runs it, and turns each row into a
 * grid line. The query is filtered by branches, cities, exams, a date or date-time window and sex.
 * The "resultado" column of each line is computed per row: an expression sliced out of the result
 * text is evaluated against a symbol table built from the row's other columns and from the fields
 * parsed out of the full result. Callers set the filters through the setters and then call
 * realizaConsulta. The static campos array, filled by the constructor, both names the SQL aliases
 * read from each row and defines the grid columns. The result filter runs in Java after
 * evaluation, not in SQL.
 */
package evtevex.laboratorio.relatorios.resultados.relatorionotificacaocompulsoria;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RelatorioNotificaoCompulsoriaDao {

    private static String MENSAGEM_COMPULSORIA = "mensagemCompulsoria";
    /**
     * Branch and city codes are parsed as long and written without quotes, so each must be numeric
     * text, while exam codes are written as quoted text; a null array means "no filter", except
     * for branches, which then fall back to the default branch.
     */
    private String[] filtroFilial, filtroCidade, filtroExame;
    /**
     * filtroSexo chooses the sex clause in getSexo, and campoData chooses between the collection
     * and release date columns in getTipoData; the hour values go into the SQL as text.
     */
    private String filtroSexo, campoData, dataInicial, dataFinal, horaInicial, horaFinal;
    /**
     * Must be set before querying: switch unboxes it, so a null here throws NullPointerException
     * in getOrdenacao.
     */
    private Integer ordem;
    /**
     * Static, so it is shared by every instance; each constructor call rebuilds it, and setCampos
     * replaces it for all instances. Each name must be a column alias in the select, because rows
     * are read with rs.getObject(name).
     */
    protected static String[] campos;
    /**
     * When true, date and hour are joined into one timestamp bound instead of separate date and
     * time bounds.
     */
    private boolean filtroIntervaloHora;
    /**
     * Compared case-insensitively with the computed compulsory message; null or empty keeps every
     * row.
     */
    private String filtroResultado;

    public RelatorioNotificaoCompulsoriaDao() {
        montaCampos();
    }

    /**
     * Builds the SQL in three steps: fixed select and joins, then the filters, then the order. It
     * runs the query and evaluates the compulsory message for each row before adding the row to
     * the grid. Rows whose message differs from filtroResultado are dropped, so the grid can be
     * shorter than the result set.
     */
    public ModeloGridTable realizaConsulta() throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("select ");
        bui.append("p.pac_codigo as codigoPaciente, ");
        bui.append("p.pac_nome   as nomePaciente, ");
        bui.append("p.pac_sexo as sexoPaciente, ");
        bui.append("p.pac_datanasc as dataNascimentoPaciente, ");
        bui.append("p.pac_endereco as enderecoPaciente,  ");
        bui.append("p.pac_email as emailPaciente,  ");
        bui.append("p.pac_passaporte as passaportePaciente,  ");
        bui.append("p.pac_complemento as complementoEnderecoPaciente,  ");
        bui.append("p.bai_codigo as codigoBairroPaciente,  ");
        bui.append("p.pac_tipologradouroendereco as tipoLogradouroPaciente,  ");
        bui.append("p.pac_numeroendereco as numeroEnderecoPaciente,  ");
        bui.append("bairropaciente.bai_descricao as descricaoBairroPaciente,  ");
        bui.append("p.pac_fone  as telefonePaciente,  ");
        bui.append("cid.cid_codigo as codigoCidadePaciente,   ");
        bui.append("cid.cid_nome as cidadePaciente, ");
        bui.append("cid.cid_uf as ufPaciente, ");
        bui.append("req.req_codigo as codigoRequisicao, ");
        bui.append("req.req_periodogestacional as periodoGestacionalRequisicao, ");
        bui.append("exr.exr_datamaterial as dataColeta, ");
        bui.append("exr.exr_dataassina as dataLiberacao, ");
        bui.append("exr.exa_codigo as codigoExame, ");
        bui.append("exr.mco_codigo as codigoMaterial, ");
        bui.append("exa.exa_descricao as nomeExame, ");
        // Cuts out of ert_resultado the text between the positions of the opening and closing
        // mensagemCompulsoria tags, using fixed offsets. This slice, aliased "resultado", is the
        // expression later handed to Execucao and is the default sort column; it is not the value
        // shown in the grid.
        bui.append("substring(ert_resultado, ((select POSITION('<mensagemCompulsoria>' in ert_resultado)) + 30) ,(select POSITION('</mensagemCompulsoria>' in ert_resultado) - 34) -  (select POSITION('<mensagemCompulsoria>' in ert_resultado)))  as resultado, ");
        bui.append("ert_resultado as resultadoExame, ");
        bui.append("cidadefilial.cid_codigoibge AS codigoIbgeCidadeFilial, ");
        bui.append("p.pac_rg as rgPaciente, ");
        bui.append("p.pac_cpf as cpfPaciente, ");
        bui.append("p.pac_pai as paiPaciente, ");
        bui.append("p.pac_mae as maePaciente, ");
        bui.append("p.pac_responsavel as responsavelPaciente, ");
        bui.append("p.pac_cpfresponsavel as cpfResponsavelPaciente, ");
        bui.append("p.pac_cep as cepPaciente, ");
        bui.append("p.pac_celular as celularPaciente, ");
        bui.append("p.pac_cor as corPaciente, ");
        bui.append("p.pac_idade as idadePaciente, ");
        bui.append("p.pac_cartaosus as cartaoSusPaciente, ");
        bui.append("req.req_prontuario as prontuarioRequisicaoPaciente, ");
        bui.append("req.req_obs as observacaoRequisicao, ");
        bui.append("req.req_dclinicos as dadosClinicosRequisicao, ");
        bui.append("req.med_conselho as siglaConselhoMedico, ");
        bui.append("req.med_crm as crmMedicoSolicitante, ");
        bui.append("med.med_nome as nomeMedicoSolicitante,");
        bui.append("req.med_uf as ufMedicoSolicitante, ");
        bui.append("idg.ige_descricao as generoPaciente, ");
        bui.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        bui.append("from paciente p ");
        bui.append("inner join requisicao req on (p.fil_codigo = req.fil_codigo and p.pac_codigo = req.pac_codigo) ");
        bui.append("inner join examerequisicao exr on (req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo) ");
        bui.append("inner join examerequisicaoresultado ert on (exr.fil_codigo = ert.fil_codigo and exr.req_codigo = ert.req_codigo and exr.exa_codigo = ert.exa_codigo and exr.mco_codigo = ert.mco_codigo ) ");
        bui.append("left join bairro bairropaciente on p.fil_codigo = bairropaciente.fil_codigo and p.bai_codigo = bairropaciente.bai_codigo ");
        bui.append("left join exames exa on (exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo) ");
        bui.append("left join cidades cid on (p.fil_codigo = cid.fil_codigo and p.cid_codigo = cid.cid_codigo) ");
        bui.append("left join filiais_postocoleta filial on p.fil_codigo = filial.fil_codigo ");
        bui.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
        bui.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        bui.append("left join medico med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
        // The coalesce makes a patient with no gender join to the identity row with code 0, rather
        // than finding no match.
        bui.append("left join identidadegenero idg on coalesce(p.pac_genero, 0) = idg.ige_codigo ");

        // The default is stored in the field itself, so after a query getFiltroFilial and the
        // service's getFiltros report the default branch instead of null.
        if (filtroFilial == null) {
            filtroFilial = new String[]{Variaveis.filialPadrao};
        }

        // The branch alias is left joined, but filtering it in WHERE keeps only patients whose
        // branch row exists and matches.
        bui.append(" where filial.fil_codigo in (");
        for (int i = 0; i < filtroFilial.length; i++) {
            // A non-numeric code throws NumberFormatException here, before anything is sent to the
            // database.
            bui.append(codigoNumerico(filtroFilial[i]));
            if (i < filtroFilial.length - 1) {
                bui.append(", ");
            }
        }
        // exr_compulsorio is used directly as a boolean condition, so only exam requests flagged
        // compulsory are returned.
        bui.append(") ").append(" and exr.exr_compulsorio ");

        if (filtroCidade != null) {
            bui.append(" and p.cid_codigo in( ");
            for (int i = 0; i < filtroCidade.length; i++) {
                bui.append(codigoNumerico(filtroCidade[i]));
                if (i < filtroCidade.length - 1) {
                    bui.append(", ");
                }
            }
            bui.append(" ) ");
        }

        if (filtroExame != null) {
            // Codes are escaped and joined inside quotes, e.g. {"GLI","HB"} becomes in( 'GLI',
            // 'HB').
            bui.append(" and exr.exa_codigo in( '");
            for (int i = 0; i < filtroExame.length; i++) {
                bui.append(escapaTexto(filtroExame[i]));
                if (i < filtroExame.length - 1) {
                    bui.append("', '");
                }
            }
            bui.append("') ");
        }

        // Without the interval flag, each bound is optional and date and time are checked
        // separately. Hours 08:00 to 12:00 over two days therefore keep only the morning results
        // of each day.
        if (!isFiltroIntervaloHora()) {
            if (!Funcoes.textoVazio(dataInicial)) {
                bui.append(" and cast(").append(getTipoData()).append(" as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
            }

            if (!Funcoes.textoVazio(dataFinal)) {
                bui.append(" and cast(").append(getTipoData()).append(" as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
            }
            if (!Funcoes.textoVazio(horaInicial)) {
                bui.append(" and cast(").append(getTipoData()).append(" as time) >= '").append(escapaTexto(horaInicial)).append("' ");
            }

            if (!Funcoes.textoVazio(horaFinal)) {
                bui.append(" and cast(").append(getTipoData()).append(" as time) <= '").append(escapaTexto(horaFinal)).append("' ");
            }
        } else {
            // With the interval flag, the start date plus horaInicial and the end date plus
            // horaFinal form continuous timestamp bounds. An afternoon result on the first day is
            // then kept. All four values are used with no emptiness check.
            bui.append(" and ").append(getTipoData()).append(" >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial));
            bui.append(" ").append(escapaTexto(horaInicial)).append("' ");

            bui.append(" and ").append(getTipoData()).append(" <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal));
            bui.append(" ").append(escapaTexto(horaFinal)).append("' ");

        }

        // getSexo returns either an empty string or a clause that begins with " and".
        bui.append(getSexo());
        
        // Rows are always grouped by branch first, and the chosen column only orders rows within a
        // branch.
        bui.append("order by ");
        bui.append("filial.fil_codigo ");
        bui.append(",").append(getOrdenacao());

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bui.toString());

        // The grid's columns are exactly campos, in the same order as the values placed in each
        // row array.
        ModeloGridTable modelo = new ModeloGridTable(campos);
        while (rs.next()) {
            Object[] o = new Object[campos.length];

            // A new symbol table for each row gives the expression its variables: every column
            // except resultado and resultadoExame, keyed by alias.
            TabelaSimbolos tabela = new TabelaSimbolos();
            int pos = -1;
            for (int i = 0; i < campos.length; i++) {

                if (!campos[i].equalsIgnoreCase("resultado") && !campos[i].equalsIgnoreCase("resultadoExame")) {
                    tabela.setSimbolo(campos[i], rs.getObject(campos[i]));
                }
                o[i] = rs.getObject(campos[i]);

                // The grid cell for resultado starts blank, and its index is kept so the evaluated
                // message can be placed there later.
                if (campos[i].equalsIgnoreCase("resultado")) {
                    pos = i;
                    o[i] = "";
                }
            }
            rs.getString("resultado");

            boolean resultadoIgualFiltro = false;
            // pos stays -1 when campos has no "resultado"; then nothing is evaluated,
            // resultadoIgualFiltro stays false, and any non-empty filtroResultado drops every row.
            if (pos > -1) {
                String resultado = rs.getString("resultadoExame");

                // The full result text is parsed into named fields, which are added to the table
                // after the row columns, so the expression can refer to exam values.
                Map<String, Object> res = Resultado.getCamposResultado(resultado, false);
                for (String key : res.keySet()) {
                    tabela.setSimbolo(key, res.get(key));
                }

                String resultadoCompulsorio = "";
                // String.valueOf turns a null expression result into the text "null" rather than a
                // Java null.
                Execucao exec = new Execucao(rs.getString("resultado"), tabela, 0);
                String msg = String.valueOf(exec.resultadoExpressao());
                if (!Funcoes.textoVazio(msg)) {
                    resultadoCompulsorio = msg;
                }
                o[pos] = resultadoCompulsorio;
                // equalsIgnoreCase returns false for a null filter; the check below then ignores
                // that case anyway.
                resultadoIgualFiltro = resultadoCompulsorio.equalsIgnoreCase(filtroResultado);
            }
            // Filtering here rather than in SQL is needed because the message exists only after
            // evaluation.
            if (!StringUtil.isEmpty(filtroResultado) && !resultadoIgualFiltro) {
                continue;
            }
            modelo.addLine(o);
        }

        return modelo;
    }

    // Duplica aspas simples para que o valor possa ficar entre aspas no SQL
    private static String escapaTexto(String texto) {
        return texto == null ? null : texto.replace("'", "''");
    }

    // Converte um código numérico para ser usado sem aspas no SQL
    private static long codigoNumerico(String codigo) {
        return Long.parseLong(codigo.trim());
    }

    private Object pegaResultado(String xml) {
        return StringUtil.removeCaractere(StringUtil.limpaCdata(xml), '"');
    }

    private Object getSexo() {
        String sql = "";
        if (!Funcoes.textoVazio(filtroSexo) && !filtroSexo.equals("Todos")) {
            sql = " and  p.pac_sexo = 'M'";
            if (filtroSexo.equalsIgnoreCase("Feminino")) {
                sql = " and  p.pac_sexo = 'F'";
            }
        }
        return sql;
    }

    /**
     * campoData must not be null, because contains is called on it. Any value containing "Coleta"
     * selects the collection date, and everything else selects the release date, for every date
     * and time bound.
     */
    private String getTipoData() {
        if (campoData.contains("Coleta")) {
            return "exr.exr_datamaterial";
        } else {
            return "exr.exr_dataassina";
        }
    }

    /**
     * 0 gives release date, 1 collection date, 2 exam name and 3 patient name. Any other value
     * sorts by the SQL "resultado" slice, not by the evaluated message.
     */
    private Object getOrdenacao() {
        switch (ordem) {
            case 0:
                return "exr.exr_dataassina";
            case 1:
                return "exr.exr_datamaterial";
            case 2:
                return "exa.exa_descricao";
            case 3:
                return "p.pac_nome";
            default:
                return "resultado";
        }
    }

    /**
     * Branch columns from Constantes.CAMPOS_FILIAL come first, and the appended names then set the
     * grid's column order. Every name must match an alias in realizaConsulta's select.
     */
    private void montaCampos() {
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"nomePaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"sexoPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"dataNascimentoPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"enderecoPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"cidadePaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"ufPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"telefonePaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"codigoRequisicao"});
        campos = ArraysUtil.concatenar(campos, new String[]{"dataColeta"});
        campos = ArraysUtil.concatenar(campos, new String[]{"dataLiberacao"});
        campos = ArraysUtil.concatenar(campos, new String[]{"codigoExame"});
        campos = ArraysUtil.concatenar(campos, new String[]{"codigoMaterial"});
        campos = ArraysUtil.concatenar(campos, new String[]{"nomeExame"});
        campos = ArraysUtil.concatenar(campos, new String[]{"resultado"});
        campos = ArraysUtil.concatenar(campos, new String[]{"codigoIbgeCidadeFilial"});
        campos = ArraysUtil.concatenar(campos, new String[]{"periodoGestacionalRequisicao"});
        campos = ArraysUtil.concatenar(campos, new String[]{"tipoLogradouroPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"numeroEnderecoPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"codigoBairroPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"descricaoBairroPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"complementoEnderecoPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"emailPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"cpfPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"rgPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"paiPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"maePaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"responsavelPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"cpfResponsavelPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"cepPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"observacaoRequisicao"});
        campos = ArraysUtil.concatenar(campos, new String[]{"dadosClinicosRequisicao"});
        campos = ArraysUtil.concatenar(campos, new String[]{"celularPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"corPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"idadePaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"cartaoSusPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"prontuarioRequisicaoPaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"siglaConselhoMedico"});
        campos = ArraysUtil.concatenar(campos, new String[]{"crmMedicoSolicitante"});
        campos = ArraysUtil.concatenar(campos, new String[]{"nomeMedicoSolicitante"});
        campos = ArraysUtil.concatenar(campos, new String[]{"ufMedicoSolicitante"});
        campos = ArraysUtil.concatenar(campos, new String[]{"passaportePaciente"});
        campos = ArraysUtil.concatenar(campos, new String[]{"generoPaciente"});
    }

    public String[] getFiltroFilial() {
        return filtroFilial;
    }

    public void setFiltroFilial(String[] filtroFilial) {
        this.filtroFilial = filtroFilial;
    }

    public String[] getFiltroCidade() {
        return filtroCidade;
    }

    public void setFiltroCidade(String[] filtroCidade) {
        this.filtroCidade = filtroCidade;
    }

    public String[] getFiltroExame() {
        return filtroExame;
    }

    public void setFiltroExame(String[] filtroExame) {
        this.filtroExame = filtroExame;
    }

    public String getFiltroSexo() {
        return filtroSexo;
    }

    public void setFiltroSexo(String filtroSexo) {
        this.filtroSexo = filtroSexo;
    }

    public String getCampoData() {
        return campoData;
    }

    public void setCampoData(String campoData) {
        this.campoData = campoData;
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

    public String getHoraInicial() {
        return horaInicial;
    }

    public void setHoraInicial(String horaInicial) {
        this.horaInicial = horaInicial;
    }

    public String getHoraFinal() {
        return horaFinal;
    }

    public void setHoraFinal(String horaFinal) {
        this.horaFinal = horaFinal;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    /**
     * Static accessor for the shared column list, so a result reflects the most recent constructor
     * call or setCampos.
     */
    public static String[] getCampos() {
        return campos;
    }

    /**
     * Replaces the column list for every instance until the next constructor call rebuilds it.
     * Names missing from the select make getObject fail during the query.
     */
    public static void setCampos(String[] campos) {
        RelatorioNotificaoCompulsoriaDao.campos = campos;
    }

    public boolean isFiltroIntervaloHora() {
        return filtroIntervaloHora;
    }

    public void setFiltroIntervaloHora(boolean filtroIntervaloHora) {
        this.filtroIntervaloHora = filtroIntervaloHora;
    }

    public String getFiltroResultado() {
        return filtroResultado;
    }

    public void setFiltroResultado(String filtroResultado) {
        this.filtroResultado = filtroResultado;
    }

    /**
     * Reads the stored report layout whose rel_codigo equals moduloAcesso. It returns the rel_xml
     * text of the first row, or null when no row matches; the long is appended unquoted.
     */
    public String getLayoutRelatorio(long moduloAcesso) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(moduloAcesso);

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

        if (rs.next()) {
            return rs.getString("rel_xml");
        }

        return null;
    }

}
