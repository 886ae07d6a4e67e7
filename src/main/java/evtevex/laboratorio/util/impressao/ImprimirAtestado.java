/*
 * Builds and prints the atestado for one requisition. A joined query loads the requisition,
 * patient, doctor, insurer, destination, collection point and branch into a map keyed by column
 * alias, and extra queries on a second Statement fill the collection-date fields. A layout code is
 * then resolved and the template column for patient or companion is read from the layout table. On
 * the web path the template is filled from the map and returned as XML. Otherwise a dialog shows
 * it and the text is printed only when the user saves. Every query goes through prepararConsulta,
 * which binds the parameters in order.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.util.ExameUtil;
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

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.postgresql.util.PGInterval;

public class ImprimirAtestado {

    /**
     * Values for the tipo argument of imprimir: PACIENTE reads lay_atpaciente, and any other
     * value, ACOMPANHANTE included, reads lay_atacompanha.
     */
    public static final int PACIENTE = 0;
    public static final int ACOMPANHANTE = 1;

    /**
     * Selectors for getDataColetasMaxMin: CAMPO_MAIOR_DATA takes max of exr_datamaterial and
     * CAMPO_MENOR_DATA takes min.
     */
    private static final int CAMPO_MAIOR_DATA = 1;
    private static final int CAMPO_MENOR_DATA = 2;

    /**
     * Uses st for the requisition and layout queries and st2 for the collection-date queries and
     * the layout-code lookup. Returns retorno with the field map only when a non-excluded
     * requisition matches filial and requisicao. On the web path it also carries the Digitacao,
     * the header and the XML.
     */
    public RetornoImpressaoAtestado imprimir(String filial, String requisicao, int tipo, Statement st, Statement st2, boolean isColetaWeb, String impressoraAtestado, int codigoLayoutPadrao) throws SQLException {
        RetornoImpressaoAtestado retorno = new RetornoImpressaoAtestado();
        // With no Statement nothing is queried and the caller gets an empty
        // RetornoImpressaoAtestado with no field map.
        if (st == null) {
            return retorno;
        }
        StringBuilder buf = new StringBuilder("");

        //busca das informacoes para requisicao
        buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        // coalesce makes the incapacitated flags come back as false, not null, when unset.
        buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, coalesce(a.req_incapacitado,false) as incapacitadoPacienteRequisicao,");
        buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado,false) as incapacitadoPaciente,");
        buf.append("j.pac_whatsapp as whatsAppPaciente, ");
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
        // These three null columns only reserve keys; the loop below replaces their values with
        // results from examerequisicao.
        buf.append("j.pac_senhaweb as senhaWebPaciente, j.pac_nomesocial as nomeSocialPaciente, null as dataPrimeiraColetaExameRequisicao, null as dataUltimaColetaExameRequisicao, null as datasColetasExameRequisicao, ");
        buf.append("a.req_procedencia as procedenciaRequisicao, ");
        buf.append(" j.pac_mae as nomeMae ");
        // age() yields a PostgreSQL interval, which the loop reads as a PGInterval and turns into
        // text.
        buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
        buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao, j.pac_passaporte as passaportePaciente ");
        buf.append("from requisicao a ");
        // Every join is a left join, so the requisition row still comes back when insurer, doctor,
        // destination, patient or branch rows are absent; their columns are then null in the map.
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
        buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        // Excluded requisitions match no row, so the method returns without a field map and
        // without any message.
        buf.append("where a.fil_codigo = ?");
        buf.append(" and a.req_codigo = ?");
        buf.append(" and a.req_excluida = false ");

        HashMap<String, Object> hash = new HashMap<>();

        // Binds filial to the first placeholder and requisicao to the second.
        ResultSet rs = prepararConsulta(st, buf.toString(), filial, requisicao).executeQuery();

        new ModeloGridTable(Impressao.CAMPOS_ATESTADO);
        TelaAtestado tela = null;

        // Only the first row is used.
        if (rs.next()) {
            String codigoConvenio = rs.getString("codigoConvenio");
            String codigoDestino = rs.getString("codigoDestino");
            // The dialog exists only off the web path; the web branch below never touches tela.
            if (!isColetaWeb) {
                tela = new TelaAtestado(new JFrame());
            }
            // Every result column becomes one key in hash. PostgreSQL folds unquoted aliases to
            // lower case, so the checks below compare ignoring case.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                String campo = rs.getMetaData().getColumnName(i);
                if (campo.equalsIgnoreCase("sexoPaciente")) {
                    // Coded columns are stored as their descriptions from Tipos, not as raw codes.
                    hash.put(campo, Tipos.tipoSexo(rs.getString(campo)));
                } else if (campo.equalsIgnoreCase("tipoLogradouroPaciente") || campo.equalsIgnoreCase("tipoLogradouroConvenio") || campo.equalsIgnoreCase("tipoLogradouroMedico")) {
                    hash.put(campo, Tipos.tipoLogradouroDescricao(rs.getString(campo)));
                } else if (campo.equalsIgnoreCase("corPaciente")) {
                    hash.put(campo, Tipos.tipoCor(rs.getString(campo)));
                } else if (campo.equalsIgnoreCase("estadoCivilPaciente")) {
                    hash.put(campo, Tipos.tipoEstadoCivil(rs.getString(campo)));
                } else if (campo.equalsIgnoreCase("dataPrimeiraColetaExameRequisicao")) {
                    // Each date field runs its own query on st2 with this row's branch and
                    // requisition. With exams collected at two times, the first-collection field
                    // gets the earlier one (min) and the last-collection field gets the later one
                    // (max).
                    hash.put(campo, getDataColetasMaxMin(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), CAMPO_MENOR_DATA, st2));
                } else if (campo.equalsIgnoreCase("dataUltimaColetaExameRequisicao")) {
                    hash.put(campo, getDataColetasMaxMin(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), CAMPO_MAIOR_DATA, st2));
                } else if (campo.equalsIgnoreCase("datasColetasExameRequisicao")) {
                    hash.put(campo, getDataColetasLista(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), st2));
                } else if (campo.equalsIgnoreCase("idadeRequisicaoPaciente")) {
                    // The cast depends on idadeRequisicaoPaciente being the interval from age().
                    hash.put(campo, Funcoes.getIntervaloParaString((PGInterval) rs.getObject("idadeRequisicaoPaciente"), null));
                } else {
                    hash.put(campo, rs.getObject(campo));
                }
            }
            // Added after the loop so the template always has the current moment, whatever the
            // query returned.
            hash.put("dataAtual", new Date());
            retorno.setHashCamposDoBanco(hash);
            //layout padrao
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st2, codigoLayoutPadrao);
            // The buffer is reused for the layout query.
            buf.delete(0, buf.length());
            buf.append("select ");
            // For example, tipo 0 builds "select lay_atpaciente, lay_geral from layout ...".
            if (tipo == PACIENTE) {
                buf.append("lay_atpaciente");
            } else {
                buf.append("lay_atacompanha");
            }
            buf.append(", lay_geral from layout where fil_codigo = ?");
            buf.append(" and lay_codigo = ?");

            // Binds filial and the resolved layout code.
            ResultSet rsLayout = prepararConsulta(st, buf.toString(), filial, codigoLayout).executeQuery();
            // Column 1 is the template chosen by tipo. A missing layout row or an empty template
            // falls to the message below. lay_geral is read by name and used as header and footer.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString(1))) {
                String cabecalho = rsLayout.getString("lay_geral");
                //se for coleta web
                if(isColetaWeb){
                    // Web path: Digitacao fills the template from hash, and its result object
                    // produces the XML that is returned. Both result sets are closed before the
                    // early return.
                    Digitacao digitacao = new Digitacao();
                    digitacao.carregarCampos(rsLayout.getString(1), hash);
                    retorno.setDigitacao(digitacao);
                    retorno.setCabecalho(cabecalho);
                    retorno.setXmlAtestado(digitacao.getResultadoObj().gerarResultado("resultado", false, true));
                    rsLayout.close();
                    rs.close();
                    return retorno;
                }else{
                    // Desktop path: the dialog gets the template and the same map. Printing
                    // happens only if getSalvarPressionado reports true once setVisible returns.
                    tela.setPerguntas(rsLayout.getString(1), hash);
                    tela.setVisible(true);
                    //so imprime se o usuario salvar o atestado
                    if (tela.getSalvarPressionado()) {
                        // The document holds the dialog's edited text as its single result, with
                        // lay_geral as header and footer.
                        Documento doc = new Documento();
                        doc.setSempreReposicionarEntrePaginas(true);
                        doc.addResultados(null, new String[]{tela.getAtestado()});
                        doc.setCabecalhoRodape(cabecalho);
                        evtevex.laboratorio.impressao.Impressao imp;
                        if (!Funcoes.textoVazio(impressoraAtestado)) {
                            // The configured printer name goes through
                            // comparaNomeImpressoraReduzido before the Impressao is built.
                            imp = new evtevex.laboratorio.impressao.Impressao(Impressao.comparaNomeImpressoraReduzido(impressoraAtestado));
                            imp.imprimir(doc);
                        }else{
                            imp = new evtevex.laboratorio.impressao.Impressao(Impressao.comparaNomeImpressoraReduzido(impressoraAtestado));
                            imp.imprimir(doc);
                        }
                    }
                }
            }else{
                // retorno still carries the field map when no template is found.
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", JOptionPane.INFORMATION_MESSAGE);
            }
            rsLayout.close();
        }
        // closeOnCompletion in prepararConsulta closes the PreparedStatement with its ResultSet.
        rs.close();
        return retorno;
    }

    /**
     * Returns the earliest or latest exr_datamaterial among the requisition's non-excluded exams.
     * Returns null when there is none, and also on any exception, after the error is shown through
     * ErrorLogger.
     */
    public static Date getDataColetasMaxMin(String filial, String codigoRequisicao, int campoRetorno, Statement st) {
        StringBuilder buf = new StringBuilder();
        if (campoRetorno == CAMPO_MAIOR_DATA) {
            buf.append(" select max(exr_datamaterial) as result ");
        } else if (campoRetorno == CAMPO_MENOR_DATA) {
            buf.append(" select min(exr_datamaterial) as result ");
        }
        buf.append("  from examerequisicao  ");
        buf.append(" where fil_codigo = ?");
        buf.append("   and req_codigo = ?");
        // Exam rows flagged exr_excluido are ignored.
        buf.append("   and not exr_excluido ");

        try {
            ResultSet rs = prepararConsulta(st, buf.toString(), filial, codigoRequisicao).executeQuery();
            // An aggregate always returns one row; with no matching exams its value is null, and
            // the textoVazio check returns null.
            if (!rs.next()) {
                return null;
            }
            if (Funcoes.textoVazio(rs.getString("result"))) {
                return null;
            }
            // The timestamp passes through the text form dd/MM/yyyy HH:mm before
            // Funcoes.stringToDate, so seconds in the stored value never reach that text.
            return Funcoes.stringToDate(Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("result")));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        return null;
    }

    /**
     * Lists the distinct collection timestamps of the requisition's non-excluded exams as one
     * comma-separated string, in ascending order. Returns an empty string when there are none, and
     * null when a query error is shown through ErrorLogger.
     */
    public static String getDataColetasLista(String filial, String codigoRequisicao, Statement st) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select distinct exr_datamaterial as result ");
        buf.append(" from examerequisicao  ");
        buf.append(" where fil_codigo = ?");
        buf.append("   and req_codigo = ?");
        buf.append("   and not exr_excluido ");
        // distinct works on the full timestamp, so two times in the same minute but with different
        // seconds give two identical entries after formatting.
        buf.append(" order by exr_datamaterial ");

        try {
            ResultSet rs = prepararConsulta(st, buf.toString(), filial, codigoRequisicao).executeQuery();
            String retorno = "";
            while (rs.next()) {
                // The separator goes before every entry but the first, so two timestamps give
                // "dd/MM/yyyy HH:mm, dd/MM/yyyy HH:mm".
                if (!Funcoes.textoVazio(retorno)) {
                    retorno += ", ";
                }
                retorno += (Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp(1)));
            }
            return retorno;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        return null;
    }

    /**
     * Prepares sql on the connection behind st and binds each string in parametros to placeholders
     * 1, 2 and so on, in order.
     */
    private static PreparedStatement prepararConsulta(Statement st, String sql, String... parametros) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            // Types.OTHER lets the PostgreSQL driver send the strings untyped, so the server
            // infers each column's type.
            ps.setObject(i + 1, parametros[i], Types.OTHER);
        }
        // The statement closes by itself once its result set is closed, so callers only close the
        // ResultSet.
        ps.closeOnCompletion();
        return ps;
    }

}
