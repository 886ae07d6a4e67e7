/*
 * Loads one requisition and prints or renders its report label from a configured layout. imprimir
 * runs a single joined query for the requisition with its patient, doctor, insurer, destination,
 * collection point, branch and status, and copies the columns named in Impressao.CAMPOS_ETQ_LAUDO
 * into a one-row ModeloGridTable. It also fills the branch's extra question columns and the
 * collection-date columns. It then picks the layout's label text and hands the row to Gerador
 * (type C) or ImpressaoTermica (type T). The static helpers query examerequisicao through a second
 * Statement, and literalNumerico validates every key before it is concatenated into SQL.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Map;

/**
 * Keeps no instance fields, so the only shared state is the Statements passed in; synchronized on
 * imprimir serializes calls made on the same instance.
 */
public class ImprimirEtiquetaLaudo {

    /**
     * Selector for getDataColetasMaxMin: 1 asks for max(exr_datamaterial), 2 for min; callers map
     * 2 to the first collection and 1 to the last.
     */
    private final static int CAMPO_MAIOR_DATA = 1;
    private final static int CAMPO_MENOR_DATA = 2;

    /**
     * Returns null when st is null and PDF bytes only for a web collection with a C layout. Every
     * other completed run returns an empty array, including when no requisition row matches or no
     * layout is found. st2 must be a separate Statement because the helper queries run while rs
     * from st is still being read.
     */
    public synchronized byte[] imprimir(String filial,
                                        String requisicao,
                                        java.lang.Boolean isColetaWeb,
                                        Statement st,
                                        Statement st2,
                                        String impressoraLaudo,
                                        Integer codigoLayoutPadrao,
                                        int casasPrecoExame,
                                        java.math.RoundingMode arredondamentoPrecoExame) throws SQLException, IOException {
        // Without a Statement nothing is queried and null comes back, unlike the empty array
        // returned after a normal run.
        if (st == null) {
            return null;
        }
        ResultSet rs;
        String codigoDestino, codigoConvenio, codigoLayout;
        StringBuffer buf = new StringBuffer("");
        buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, coalesce(a.req_incapacitado, false) as incapacitadoPacienteRequisicao,");
        buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado, false) as incapacitadoPaciente,");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
        buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
        buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao,");
        buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, ");
        buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino,");
        buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico,  d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio,");
        buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        buf.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, ");
        // These three null columns exist only so the names appear in the result set and pass the
        // possuiColuna check below; their real values come from the examerequisicao helpers.
        buf.append("j.pac_senhaweb as senhaWebPaciente, null as dataPrimeiraColetaExameRequisicao, null as dataUltimaColetaExameRequisicao, null as datasColetasExameRequisicao, ");
        buf.append("current_timestamp as dataHoraCorrente, ");
        // apostrofos dobrados para nao quebrar o literal SQL
        buf.append("'").append(String.valueOf(Variaveis.filialPadrao).replace("'", "''")).
                append("' as codigoFilialImpressao, ");
        buf.append("'").append(String.valueOf(Variaveis.descricaoFilialPadrao).replace("'", "''")).
                append("' as descricaoFilialImpressao, ");
        buf.append("'").append(String.valueOf(Variaveis.login).replace("'", "''")).append("' as usuarioLogado, ");
        buf.append("'").append(String.valueOf(Variaveis.nomeUsuario).replace("'", "''")).
                append("' as nomeUsuarioLogado ");
        buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao ");
        buf.append(", a.req_perguntas as perguntasRequisicao ");
        buf.append("from requisicao a ");
        buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
        buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
        buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
        buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
        buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo " );
        // Both keys go through literalNumerico, so a non-numeric filial or requisicao raises
        // SQLException before any query runs; a null key becomes the SQL literal null, which
        // matches no row.
        buf.append("where a.fil_codigo = ");
        buf.append(literalNumerico(filial));
        buf.append(" and a.req_codigo = ");
        buf.append(literalNumerico(requisicao));
        // Deleted requisitions are excluded, so for them no row is read and the method returns an
        // empty array without printing.
        buf.append(" and a.req_excluida = false ");
        rs = st.executeQuery(buf.toString());
        // Model columns are CAMPOS_ETQ_LAUDO in order, followed by the branch's question names, so
        // index i in the loop below addresses the same column in both the array and the model.
        String[] campos = evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO;
        String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(filial, st2);
        if (perguntasFilial.length > 0){
            campos = ArraysUtil.concatenar(campos,perguntasFilial);
        }
        ModeloGridTable modeloDados = new ModeloGridTable(campos);
        // Only the first row is read; the branch and requisition codes are expected to identify a
        // single requisition.
        if (rs.next()) {
            // Every cell starts as null, so columns the loop skips print as empty values.
            modeloDados.addLine(new Object[campos.length]);
            codigoConvenio = rs.getString("codigoConvenio");
            codigoDestino = rs.getString("codigoDestino");
            // Index 0 of CAMPOS_ETQ_LAUDO is never filled here and stays null in the row.
            for (int i = 1; i < evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO.length; i++) {
                // A non-negative result means the query selected that column; names it did not
                // select are skipped and keep null.
                if (RelatorioUtil.possuiColuna(rs, evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i]) >= 0) {
                    if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("sexoPaciente")) {
                        // Stored codes for sex, street type, colour and marital status are
                        // replaced by their descriptions from Tipos before printing.
                        modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i])), modeloDados.getRowCount() - 1, i);
                    }
                    else if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("tipoLogradouroPaciente")||
                              evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("tipoLogradouroConvenio")||
                              evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                        modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i])), modeloDados.getRowCount() - 1, i);
                    }
                    else if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("corPaciente")) {
                        modeloDados.setValueAt(Tipos.tipoCor(rs.getString(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i])), modeloDados.getRowCount() - 1, i);
                    }
                    else if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("estadoCivilPaciente")) {
                        modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i])), modeloDados.getRowCount() - 1, i);
                    }
                    else if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("dataPrimeiraColetaExameRequisicao")) {
                        // The first collection uses CAMPO_MENOR_DATA (min) and the last uses
                        // CAMPO_MAIOR_DATA (max). Both helpers take codigoFilial and
                        // codigoRequisicao from the current row and run on st2, which leaves rs
                        // open.
                        modeloDados.setValueAt(getDataColetasMaxMin(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), CAMPO_MENOR_DATA, st2), modeloDados.getRowCount() - 1, i);
                    }
                    else if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("dataUltimaColetaExameRequisicao")) {
                        modeloDados.setValueAt(getDataColetasMaxMin(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), CAMPO_MAIOR_DATA, st2), modeloDados.getRowCount() - 1, i);
                    }
                    else if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equalsIgnoreCase("datasColetasExameRequisicao")) {
                        modeloDados.setValueAt(getDataColetasLista(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), st2), modeloDados.getRowCount() - 1, i);
                    }
                    else if (evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i].equals("perguntasRequisicao")){
                        if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))){
                            // Answers are parsed from the stored text into name/value pairs; only
                            // names that equal a model column (normally the appended question
                            // fields) are written, and any others are ignored.
                            Map<String,Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                            for (Map.Entry<String, Object> resposta:respostasRequisicao.entrySet()){
                                if (modeloDados.findColumn(resposta.getKey()) > -1){
                                    modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                                }
                            }
                        }
                    }
                    else {
                        // Any other selected column is copied as the JDBC object, with no
                        // conversion.
                        modeloDados.setValueAt(rs.getObject(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ETQ_LAUDO[i]), modeloDados.getRowCount() - 1, i);
                    }
                }
            }
            // The layout code depends on branch, insurer and destination, with codigoLayoutPadrao
            // passed as the fallback; the lookup runs on st2.
            codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st2, codigoLayoutPadrao);
            // Reuses the same buffer for the layout query after clearing it.
            buf.delete(0, buf.length());
            buf.append("select ");
            buf.append("lay_etiquetalaudo");
            buf.append(", lay_tipoetiquetalaudo from layout where fil_codigo = ");
            buf.append(literalNumerico(filial));
            buf.append(" and lay_codigo = ");
            buf.append(literalNumerico(codigoLayout));
            // This query reuses st, which under JDBC closes rs; that is safe only because every
            // value from rs has already been copied into modeloDados.
            ResultSet rsLayout = st.executeQuery(buf.toString());
            // A missing layout row and an empty label text are treated alike and reported by the
            // error message below.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_etiquetalaudo"))) {
                String impressora = "";
                // Web collections get an empty printer name for Gerador, since their output is
                // returned as PDF instead of printed locally.
                if (!isColetaWeb) {
                    impressora = Impressao.comparaNomeImpressoraReduzido(impressoraLaudo);
                }
                String tipo = rsLayout.getString("lay_tipoetiquetalaudo");
                // Types other than C and T match neither branch, so nothing is printed and an
                // empty array is returned.
                if (tipo.equalsIgnoreCase("C")) { // Modelo de comprovante
                    Gerador gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
                    gerador.setImpressora(impressora);
                    String layComprovante = rsLayout.getString("lay_etiquetalaudo");
                    gerador.executar(layComprovante, modeloDados);
                    // For a web collection the filled report is converted to PDF and returned
                    // directly, skipping the layout close below.
                    if (isColetaWeb){
                        return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layComprovante);
                    }
                }
                else if (tipo.equalsIgnoreCase("T")) { // Comando direto p/ impressora
                    // The thermal path always resolves the printer name, even for web collections,
                    // and passes isColetaWeb on to ImpressaoTermica.
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.
                            comparaNomeImpressoraReduzido(impressoraLaudo), isColetaWeb);
                    termica.setDados(modeloDados);
                    termica.imprimir(rsLayout.getString("lay_etiquetalaudo"));
                }
            }
            else {
                // Shows an error dialog with no parent component; the method still returns an
                // empty array.
                Funcoes.mensagem(null, "Modelo da etiqueta de laudo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }
            rsLayout.close();
        }
        rs.close();
        return new byte[0];
    }

    /**
     * Turns a key into a plain numeric SQL literal. Examples: " 42 " gives "42", "1.50" stays
     * "1.50", "1e3" gives "1000", and "12a" throws SQLException naming the value. Because only
     * parsed numbers reach the SQL text, quotes or other text in a key never enter the query.
     */
    private static String literalNumerico(String valor) throws SQLException {
        if (valor == null) {
            return "null";
        }
        try {
            return new java.math.BigDecimal(valor.trim()).toPlainString();
        }
        catch (NumberFormatException e) {
            throw new SQLException("Valor numérico inválido: " + valor);
        }
    }

    /**
     * Returns the earliest or latest exr_datamaterial among the requisition's non-excluded exams,
     * as picked by campoRetorno. It returns null when there are no such exams or on any error,
     * which is logged through ErrorLogger rather than thrown.
     */
    public static Date getDataColetasMaxMin(String filial,
                                                  String codigoRequisicao,
                                                  int campoRetorno,
                                                  Statement st){
        StringBuilder buf = new StringBuilder();
        // Only the two CAMPO constants produce a select clause.
        if (campoRetorno == CAMPO_MAIOR_DATA){
            buf.append(" select max(exr_datamaterial) as result ");
        }
        else if (campoRetorno == CAMPO_MENOR_DATA){
            buf.append(" select min(exr_datamaterial) as result ");
        }
        buf.append("  from examerequisicao  ");
        try {
            buf.append(" where fil_codigo = ").append(literalNumerico(filial));
            buf.append("   and req_codigo = ").append(literalNumerico(codigoRequisicao));
            buf.append("   and not exr_excluido ");
            ResultSet rs = st.executeQuery(buf.toString());
            // An aggregate over zero rows still returns one row with a null result, so the
            // empty-text check below is what handles requisitions without exams.
            if (!rs.next()){
                return null;
            }
            if (Funcoes.textoVazio(rs.getString("result"))){
                return null;
            }
            // The timestamp is formatted as dd/MM/yyyy HH:mm and parsed back by
            // Funcoes.stringToDate, so the Date holds what that text keeps.
            return Funcoes.stringToDate(Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("result")));
        }
        catch (Exception e){
            // Errors, including an invalid key from literalNumerico, are shown with the stack
            // trace and end in the null below.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                       e.getMessage(),
                                       e.getStackTrace());
        }
        return null;
    }

    /**
     * Builds a comma-separated text of the distinct collection timestamps of the requisition's
     * non-excluded exams, each formatted dd/MM/yyyy HH:mm. It returns an empty string when there
     * are none and null after a logged error.
     */
    public static String getDataColetasLista(String filial,
                                                  String codigoRequisicao,
                                                  Statement st){
        StringBuilder buf = new StringBuilder();
        buf.append(" select distinct exr_datamaterial as result ");
        buf.append(" from examerequisicao  ");
        try {
            buf.append(" where fil_codigo = ").append(literalNumerico(filial));
            buf.append("   and req_codigo = ").append(literalNumerico(codigoRequisicao));
            buf.append("   and not exr_excluido ");
            // Ascending order makes the list chronological; distinct keeps exams collected at the
            // same moment from repeating.
            buf.append(" order by exr_datamaterial ");
            ResultSet rs = st.executeQuery(buf.toString());
            String retorno = "";
            while (rs.next()){
                // The separator is added only once something has been written, so two timestamps A
                // and B give "A, B" with no leading comma.
                if (!Funcoes.textoVazio(retorno)){
                    retorno += ", ";
                }
                retorno += Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp(1));
            }
            return retorno;
        }
        catch (Exception e){
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                       e.getMessage(),
                                       e.getStackTrace());
        }
        // Reached only after an error was logged in the catch block.
        return null;
    }
}
