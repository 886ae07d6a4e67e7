/*
 * Static helpers for the laboratory's requisition reception screens. They read requisition,
 * patient, exam and branch rows into maps or message texts, decide whether a requisition or exam
 * line may be deleted, count exams by situation and send notices to sector users. Queries are
 * built by concatenating the caller's codes into SQL text and run either on a JDBC Statement the
 * caller passes in or on one taken from Conexao.getStatement when the method takes none. Some
 * methods chain: geraCabecalhoRequisicaoParaWeb calls getHashDadosCabecalho, which calls
 * getTipoFilial and convertePerguntasParaHash, and mapToStringPHP flattens the resulting map. A
 * ResultSet must be fully read before another query runs on the same Statement, which is why a few
 * methods take or open a second Statement.
 */
package evtevex.laboratorio.util;

import evtevex.comum.Conexao;
import evtevex.comum.MotivoExclusao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.RetornoPerguntas;
import evtevex.mensagens.NovaMensagem;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Holds only static members and no instance state. Apart from the AVISA_* codes, the only shared
 * data are session values read from Variaveis: login, user name, default branch and its type.
 */
public class RecepcaoUtil {

    /**
     * Operation codes passed as operacao to the avisa methods. avisaResponsavelSetor tells only
     * AVISA_EXCLUSAO apart from everything else, while avisaResponsavelSetores also recognizes
     * AVISA_RETIFICACAO in the subject and the first line.
     */
    public static final int AVISA_EXCLUSAO = 1,
            AVISA_INCLUSAO = 2,
            AVISA_RETIFICACAO = 3;

    /**
     * Cria a hash de dados para preencher o campo de observação da requisição.
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param codigoExame - exa_codigo
     * @param codigoMaterial - mco_codigo
     * @return HashMap com os dados da requisição.
     * @throws SQLException
     */
    public static HashMap<String, Object> preencheHashDados(String filial, String requisicao, String codigoExame, String codigoMaterial) throws SQLException {

        // The statement is obtained here because the detailed overload expects its caller to own
        // it. It is closed once that overload returns.
        Statement st = Conexao.getStatement();

        RetornoPerguntas retorno;
        // Passes isColetaWeb false, xml null and visualizar false, so the detailed overload only
        // fills the map and builds no quick-question form. The session login and user name from
        // Variaveis are recorded as the logged-in user.
        retorno = preencheHashDados(filial, requisicao, codigoExame, codigoMaterial,
                Variaveis.login, Variaveis.nomeUsuario, st, false, null, false);

        Conexao.fecharStatement(st);

        // The detailed overload returns null when the requisition or material code is not numeric,
        // so that case yields null here rather than an empty map.
        return retorno == null ? null : retorno.getHashCamposDoBanco();
    }

    /**
     * Cria a hash de dados para preencher o campo de observação da requisição.
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param codigoExame - exa_codigo
     * @param codigoMaterial - mco_codigo
     * @param login - usr_codigo usuário atual do sistema
     * @param nomeUsuario - usr_nome nome do usuário atual do sistema
     * @param st Statement para abrir a conexão
     * @param isColetaWeb passar false se não precisar testar as perguntas
     * rápidas
     * @param xml passar null se não precisar testar as perguntas rápidas
     * @param visualizar passar true quando usar no botão visualizar, passar
     * false para imprimir
     * @return RetornoPerguntas retorno com os dados da requisição e em caso de
     * perguntas rápidas com a digitação, xml de perguntas respondidas
     * @throws SQLException
     */
    public static RetornoPerguntas preencheHashDados(String filial, String requisicao, String codigoExame, String codigoMaterial,
            String login, String nomeUsuario, Statement st, boolean isColetaWeb, String xml, boolean visualizar) throws SQLException {
        // The map gathers two sources: first the exam and material attributes read through
        // ExameUtil, then every column of the requisition query, keyed by its column name.
        HashMap<String, Object> map = new HashMap<String, Object>();

        // Both codes are concatenated unquoted into the SQL, and codigoMaterial is also parsed as
        // an int, so both must be numeric. Otherwise the method does no work and returns null at
        // the end.
        if (Funcoes.isNumeric(requisicao) && Funcoes.isNumeric(codigoMaterial)) {

            // The material is read first because getDadosExame receives it as an argument.
            DadosMaterial material = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st);
            DadosExames dados = ExameUtil.getDadosExame(filial, codigoExame, material, st);

            // These keys come from the exam and material objects, not from the query. A query
            // column put later under the same name would replace the value stored here.
            map.put("valorChExame", dados.getValorCH());
            map.put("codigoExame", dados.getCodigo());
            map.put("descricaoExame", dados.getDescricao());
            map.put("ambExame", dados.getAMB());
            map.put("chExame", dados.getValor());
            map.put("valorExame", dados.getValorExame());
            map.put("valorMateriaisExame", dados.getValorMaterial());
            map.put("descricaoMaterial", material.getDescricao());
            map.put("codigoMaterial", material.getCodigo());
            map.put("descricaoPrazo", dados.getPrazo());
            map.put("codigoPrazo", dados.getCodPrazo());
            map.put("codigoMetodo", dados.getCodMetodo());
            map.put("descricaoMetodo", dados.getDescMetodo());
            map.put("abreviaturaMaterial", material.getAbreviatura());

            // The select aliases become the map keys that consumers of the map read, so renaming
            // an alias changes the key they must look up.
            StringBuilder buf = new StringBuilder("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, ");
            buf.append("	a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, ");
            buf.append("	a.req_dataentregaprev as dataEntregaRequisicao, a.req_dclinicos as dadosClinicosRequisicao, ");
            buf.append("	coalesce(a.req_obs, '') as observacaoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, ");
            buf.append("	a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao, ");
            buf.append("	a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, ");
            buf.append("	a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
            buf.append("	a.req_idade as idadeRequisicao, a.req_anomes as anomesRequisicao, a.req_matricula as matriculaRequisicao, ");
            buf.append("	a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequsicao, ");
            buf.append("	a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao, a.req_altura as alturaRequisicao, ");
            buf.append("	a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, ");
            buf.append("	a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, ");
            buf.append("	a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.sit_codigo as codigoSituacao, ");
            buf.append("	a.usr_codigo as codigoUsuario, b.sit_descricao as descricaoSituacao, c.usr_nome as nomeUsuario, ");
            buf.append("	a.des_codigo as codigoDestino, des.des_descricao as descricaoDestino, ");
            buf.append("	des.des_complemento as complementoDestino, des.des_endereco as enderecoDestino, ");
            buf.append("	des.des_fone as foneDestino, des.des_cep as cepDestino, ");
            buf.append("	ciddes.cid_codigo as codigoCidadeDestino, ciddes.cid_nome as descricaoCidadeDestino, ciddes.cid_uf as estadoCidadeDestino, ");
            buf.append("	baides.bai_codigo as codigoBairroDestino, baides.bai_descricao as descricaoBairroDestino, ");
            buf.append("	a.col_codigo as codigoColeta, col.col_descricao as descricaoColeta, ");
            buf.append("	col.col_complemento as complementoColeta, col.col_endereco as enderecoColeta, ");
            buf.append("	col.col_fone as foneColeta, col.col_cep as cepColeta, ");
            buf.append("	cidcol.cid_codigo as codigoCidadeColeta, cidcol.cid_nome as descricaoCidadecoleta, cidcol.cid_uf as estadoCidadeColeta, ");
            buf.append("	baicol.bai_codigo as codigoBairroColeta, baicol.bai_descricao as descricaoBairroColeta, ");
            buf.append("	a.fil_codigo as codigoFilial, fil.fil_descricao as descricaoFilial, fil.fil_complemento as complementoFilial, ");
            buf.append("  fil.fil_endereco as enderecoFilial, fil.fil_fone as foneFilial, fil.fil_cep as cepFilial, ");
            buf.append("	fil.fil_cnpj as cnpjFilial, fil.fil_fax as faxFilial, fil.fil_razaosocial as razaoSocialFilial, ");
            buf.append("	cidfil.cid_codigo as codigoCidadeFilial, cidfil.cid_nome as descricaoCidadeFilial, cidfil.cid_uf as estadoCidadeFilial, ");
            buf.append("	baifil.bai_codigo as codigoBairroFilial, baifil.bai_descricao as descricaoBairroFilial, ");
            buf.append("	med.med_conselho as conselhoMedico, med.med_crm as crmMedico, med.med_uf as estadoCrmMedico, ");
            buf.append("	med.med_nome as nomeMedico, med.med_abrev as tratamentoMedico, ");
            buf.append("	med.med_endereco as enderecoMedico, med.med_complemento as complementoMedico, ");
            buf.append("	med.med_numeroendereco as numerEnderecoMedico, med.med_tipologradouroendereco as tipoLogradouroMedico, ");
            buf.append("	med.med_cep as cepMedico, med.med_fone as foneMedico, med.med_celular as celularMedico, ");
            buf.append("	med.med_fax as faxMedico, med.med_email as emailMedico, med.med_site as siteMedico, ");
            buf.append("	con.con_codigo as codigoConvenio, con.con_fantasia as fantasiaMedico, ");
            buf.append("	con.con_endereco as enderecoMedico, con.con_razao as razaoSocialConvenio, con.con_complemento as complementoConvenio, ");
            buf.append("	con.con_endereco as enderecoConvenio, con.con_numeroendereco as numeroEnderecoConvenio, ");
            buf.append("	con.con_tipologradouroendereco as tipoLogradouroConvenio, con.con_cep as cepConvenio, ");
            buf.append("	con.con_fone as foneConvenio, con.con_email1 as email1Convenio,  ");
            buf.append("	con.con_email2 as email2Convenio, con.con_site as siteConvenio, ");
            buf.append("	pac.pac_codigo as codigoPaciente, pac.pac_nome as nomePaciente, ");
            buf.append("	pac.pac_sexo as sexoPaciente, pac.pac_grpsangue as grupoSanguineoPaciente, ");
            buf.append("	pac.pac_fatorrh as fatorrhPaciente, pac.pac_fatordu as fatorduPaciente, ");
            buf.append("	pac.pac_datanasc as dataNascimentoPaciente, pac.pac_dum as dumPaciente, ");
            buf.append("	pac.pac_cor as corPaciente, pac.pac_profissao as profissaoPaciente,  ");
            buf.append("	pac.pac_rg as rgPaciente, pac.pac_cpf as cpfPaciente, ");
            buf.append("	pac.pac_estcivil as estadoCivilPaciente, pac.pac_fone as fonePaciente, ");
            buf.append("	pac.pac_celular as celularPaciente, pac.pac_fax as faxPaciente, ");
            buf.append("	pac.pac_complemento as complementoPaciente, pac.pac_endereco as enderecoPaciente, ");
            buf.append("	pac.pac_numeroendereco as numeroEnderecoPaciente, pac.pac_tipologradouroendereco as tipoLogradouroPaciente, ");
            buf.append("	pac.pac_fonecomercial as foneComercialPaciente, ");
            buf.append("	pac.pac_email as emailPaciente, pac.pac_fonecontato as foneContatoPaciente, ");
            buf.append("	pac.pac_nomecontato as nomeContatoPaciente, pac.cid_codigo as codigoCidadePaciente,  ");
            buf.append("	pac.bai_codigo as codigoBairroPaciente, cidpac.cid_nome as descricaoCidadePaciente, ");
            buf.append("	cidpac.cid_uf as estadoCidadePaciente, ");
            buf.append("	baipac.bai_descricao as descricaoBairroPaciente, pac.pac_cep as cepPaciente, ");
            // exr_situacao is selected twice: situacaoExame keeps the raw code, and
            // descricaoSituacaoExame is replaced by its description in the loop below.
            buf.append("	exr.exr_situacao as descricaoSituacaoExame, ");
            buf.append("	exr.exr_situacao as situacaoExame, exr.exr_datamaterial as dataColetaExame, ");
            buf.append("	exr.usr_codmaterial as usuarioColetaExame, exr.exr_descricaomaterial as materialInformadoExame, ");
            buf.append("	exr.exr_dataentregaprev as dataEntregaExame, exr.exr_dataentregaprev as horaEntregaExame, ");
            buf.append("	exr.exr_codautorizacao as autorizacaoExame, ");
            buf.append("	coalesce(exr.exr_urgente, false) as urgenteExame ");
            // The driving table is examerequisicao and every other table is left-joined, so a
            // missing patient, doctor, insurer, destination or collection place gives null columns
            // instead of dropping the row.
            buf.append("from examerequisicao exr ");
            buf.append("left join requisicao a on exr.fil_codigo = a.fil_codigo and exr.req_codigo = a.req_codigo ");
            buf.append("left join situacao b on a.fil_codigo = b.fil_codigo and a.sit_codigo = b.sit_codigo ");
            buf.append("left join usuario c on a.usr_codigo = c.usr_codigo ");
            buf.append("left join destino des on a.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo ");
            buf.append("left join cidades ciddes on des.fil_codigo = ciddes.fil_codigo and des.cid_codigo = ciddes.cid_codigo ");
            buf.append("left join bairro baides on des.fil_codigo = baides.fil_codigo and des.bai_codigo = baides.bai_codigo ");
            buf.append("left join coletas col on a.fil_codigo = col.fil_codigo and a.col_codigo = col.col_codigo ");
            buf.append("left join cidades cidcol on col.fil_codigo = cidcol.fil_codigo and col.cid_codigo = cidcol.cid_codigo ");
            buf.append("left join bairro baicol on col.fil_codigo = baicol.fil_codigo and col.bai_codigo = baicol.bai_codigo ");
            buf.append("left join filiais_postocoleta fil on a.fil_codigo = fil.fil_codigo and a.fil_codigo = fil.fil_codigo ");
            buf.append("left join cidades cidfil on fil.fil_codigo = cidfil.fil_codigo and fil.cid_codigo = cidfil.cid_codigo ");
            buf.append("left join bairro baifil on fil.fil_codigo = baifil.fil_codigo and fil.bai_codigo = baifil.bai_codigo ");
            buf.append("left join medico med on a.fil_codigo = med.fil_codigo and a.med_conselho = med.med_conselho and a.med_crm = med.med_crm and a.med_uf = med.med_uf ");
            buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
            buf.append("left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
            buf.append("left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
            buf.append("left join bairro baipac on pac.fil_codigo = baipac.fil_codigo and pac.bai_codigo = baipac.bai_codigo ");
            // The row is identified by branch, requisition, exam and material. The exam code is
            // the only text value; it passes through StringUtil.textoDB and is placed inside
            // quotes.
            buf.append("where exr.fil_codigo = ");
            buf.append(filial);
            buf.append(" and exr.req_codigo = ");
            buf.append(requisicao);
            buf.append(" and exr.exa_codigo = '");
            buf.append(StringUtil.textoDB(codigoExame));
            buf.append("' and exr.mco_codigo = ");
            buf.append(codigoMaterial);
            // The deletion filters sit in the WHERE clause, so a deleted requisition or exam line
            // returns no row. The map then holds only the exam and material data and no logged-in
            // user.
            buf.append(" and a.req_excluida = false and exr.exr_excluido = false ");

            ResultSet rs = st.executeQuery(buf.toString());

            // Only the first row is read; the four key columns single out one exam line of one
            // requisition.
            if (rs.next()) {
                // Walks every column by position and stores it under its metadata name. A few
                // coded columns are translated to text through Tipos before they are stored.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    String fieldName = rs.getMetaData().getColumnName(i);
                    if (fieldName.equals("descricaoSituacaoExame")) {
                        // Reads the raw code from the situacaoExame column, not from this one, and
                        // stores its translated description under this key.
                        map.put(fieldName, Tipos.tipoSituacaoExame(rs.getString("situacaoExame")));
                    } else if (fieldName.equalsIgnoreCase("tipoLogradouroPaciente")
                            || fieldName.equalsIgnoreCase("tipoLogradouroMedico")
                            || fieldName.equalsIgnoreCase("tipoLogradouroConvenio")) {

                        // The street-type codes of patient, doctor and insurer are matched
                        // case-insensitively and replaced by their descriptions.
                        map.put(fieldName, Tipos.tipoLogradouroDescricao(rs.getString(fieldName)));

                    } else if (fieldName.equals("sexoPaciente")) {
                        map.put(fieldName, Tipos.tipoSexo(rs.getString("sexoPaciente")));
                    } else if (fieldName.equals("corPaciente")) {
                        map.put(fieldName, Tipos.tipoCor(rs.getString("corPaciente")));
                    } else if (fieldName.equals("estadoCivilPaciente")) {
                        map.put(fieldName, Tipos.tipoEstadoCivil(rs.getString("estadoCivilPaciente")));
                    } else {
                        // Every other column is stored as the JDBC object, so dates, numbers and
                        // booleans keep their Java types and SQL NULL becomes a null map value.
                        map.put(fieldName, rs.getObject(fieldName));
                    }
                }

                // The logged-in user is added only when the row was found. It uses the login and
                // name passed in, not the globals.
                map.put("codigoUsuarioLogado", login);
                map.put("nomeUsuarioLogado", nomeUsuario);
            }
            rs.close();

            // The map is always placed in the return object; the quick-question form is built only
            // when isColetaWeb is true.
            RetornoPerguntas retornoPerguntas = new RetornoPerguntas();

            if (isColetaWeb) {
                retornoPerguntas.setHashCamposDoBanco(map);
                Digitacao digitacao = new Digitacao();

                // The two carregarCampos calls differ only in the map argument and the boolean
                // flag; every other argument is the same.
                if (!visualizar) {
                    // mostra o formulário, trazendo o que tiver no xml
                    digitacao.carregarCampos(xml, map, null, null, null, null, true, 1, null, null);
                } else {
                    // passa o xml em vez do campo do banco, assim mostra na impressora
                    digitacao.carregarCampos(xml, null, null, null, null, null, false, 1, null, null);
                }

                retornoPerguntas.setDigitacao(digitacao);
                // The answers are serialized back from the form's result object after loading, so
                // the returned xml reflects the form's state rather than the xml passed in.
                retornoPerguntas.setXmlPerguntas(digitacao.getResultadoObj().gerarResultado("resultado", false, true));

                return retornoPerguntas;
            } else {
                retornoPerguntas.setHashCamposDoBanco(map);
                return retornoPerguntas;
            }
        }
        // Reached only when the requisition or material code is not numeric.
        return null;
    }

    /**
     * Verifica se uma guia é multiguia
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @return array de requisições vinculadas
     * @throws SQLException
     */
    public static Integer[] verificaMultiGuias(String filial, String requisicao) throws SQLException {
        // Shortcut that leaves the current requisition out of the result and ignores deleted
        // requisitions.
        return verificaMultiGuias(filial, requisicao, false);
    }

    /**
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param adicionarAtual - adiciona a requisição atual
     * @return array de requisições vinculadas
     * @throws SQLException
     */
    public static Integer[] verificaMultiGuias(String filial, String requisicao, boolean adicionarAtual) throws SQLException {
        // Takes its own Statement and closes it in finally, so the Statement is released even when
        // the query throws.
        Statement st = Conexao.getStatement();

        Integer[] retorno = null;
        try {
            retorno = verificaMultiGuias(st, filial, requisicao, adicionarAtual, false);
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     *
     * @param st - conexão
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param adicionarAtual - adiciona a requisição atual
     * @return array de requisições vinculadas
     * @throws SQLException
     */
    public static Integer[] verificaMultiGuias(Statement st, String filial, String requisicao, boolean adicionarAtual) throws SQLException {
        // Runs on the caller's Statement, which stays open afterwards. Deleted requisitions are
        // not included.
        return verificaMultiGuias(st, filial, requisicao, adicionarAtual, false);
    }

    /**
     * Verifica se a requisição é multiguia
     *
     * @param st - Conexão
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param adicionarAtual - adiciona a requisição atual
     * @param exluidasTambem traz também as requisições excluídas
     * @return array ordenado de requisições vinculadas ou null se não houver
     * @throws SQLException
     */
    public static Integer[] verificaMultiGuias(Statement st, String filial, String requisicao, boolean adicionarAtual, boolean exluidasTambem) throws SQLException {
        // The whole lookup is delegated to the database function verificaMultiguiasEvtevex. The
        // two booleans are concatenated as the literals true or false.
        String sql = "select verificaMultiguiasEvtevex(" + filial + "," + requisicao + "," + adicionarAtual + "," + exluidasTambem + ")";
        List<Integer> guias = new ArrayList<Integer>();
        try {
            ResultSet rs = st.executeQuery(sql);
            Array arr;
            // The function result is read as a JDBC Array on each row; a row holding a null array
            // adds nothing.
            while (rs.next()) {
                arr = (Array) rs.getObject("verificaMultiguiasEvtevex");
                if (null != arr) {
                    // The cast expects the driver to return the SQL array as Integer[]. Any other
                    // element type raises ClassCastException, which the catch below rethrows.
                    Integer[] requisicoes = (Integer[]) arr.getArray();
                    for (Integer req : requisicoes) {
                        guias.add(req);
                    }
                }
            }
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
        // Returns null, not an empty array, when no requisition is linked. Otherwise returns the
        // codes sorted ascending: arrays holding 15 and 12 give [12, 15]. Duplicates across rows
        // are kept.
        return guias.isEmpty() ? null : guias.stream().sorted().toArray(Integer[]::new);
    }

    /**
     * Retorna uma String com a mensagem de as requisicoes que estão ligadas com
     * a requisicao passada se a requisicao possuir multiguias, e uma String
     * vazia se a requisicao nao possuir multiguias
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @return mensagem pronta para multiguias
     * @throws SQLException
     */
    public static String mensagemMultiGuias(String filial, String requisicao) throws SQLException {
        // Uses the overload that opens and closes its own Statement; the current requisition and
        // deleted ones are left out.
        Integer guias[] = RecepcaoUtil.verificaMultiGuias(filial, requisicao);

        // verificaMultiGuias returns null when nothing is linked, so the null test is the one that
        // usually decides. An empty array is handled the same way.
        if (guias != null && guias.length > 0) {
            StringBuilder buf = new StringBuilder();

            // The plural is built by suffix. One link gives 'A requisição possui a seguinte
            // multiguia:\n 12'; two links give 'A requisição possui as seguintes multiguias:\n 12,
            // 15'.
            buf.append("A requisição possui a");
            if (guias.length > 1) {
                buf.append("s seguintes multiguias:\n ");
            } else {
                buf.append(" seguinte multiguia:\n ");
            }
            // Codes are joined with ', ' in the sorted order, with no separator before the first
            // code.
            for (int i = 0; i < guias.length; i++) {
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(guias[i]);
            }
            return buf.toString();
        } else {
            return "";
        }
    }

    /**
     * Envia mensagem para o Evtevex Mensagens do responsável do setor no qual o
     * exame está.
     *
     * @param isColetaWeb true se é coleta web, false add data/hora servidor
     * @param st conexão
     * @param filial fil_codigo
     * @param requisicao req_codigo
     * @param exame exa_codigo
     * @param codigoMaterial mco_codigo
     * @param operacao AVISA_EXCLUSAO ou AVISA_INCLUSAO
     * @throws java.lang.Exception
     */
    public static void avisaResponsavelSetor(boolean isColetaWeb, Statement st, String filial, String requisicao, String exame, String codigoMaterial, int operacao) throws Exception {
        // Looks up the user of the exam's default sector (ese_default = true) and whether that
        // sector accepts messages.
        StringBuilder buf = new StringBuilder();
        buf.append("select b.usr_codigo, b.set_enviarmensagem from examesetor a ");
        buf.append("left join setores b on a.fil_codigo = b.fil_codigo and a.set_codigo = b.set_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.exa_codigo = '");
        buf.append(StringUtil.textoDB(exame));
        buf.append("' and a.ese_default = true");

        ResultSet rs = st.executeQuery(buf.toString());

        // Only the first row counts. Nothing is sent when the sector lacks set_enviarmensagem or
        // the exam has no default sector, because a left-joined null reads as false.
        if (rs.next() && rs.getBoolean("set_enviarmensagem")) {
            String destino = rs.getString("usr_codigo");

            // An empty user code means there is nobody to notify, so the method ends without
            // sending.
            if (Funcoes.textoVazio(destino)) {
                return;
            }

            // The buffer that held the SQL is cleared and reused for the message body.
            buf.delete(0, buf.length());

            // Any operation other than AVISA_EXCLUSAO is worded as an inclusion, both here and in
            // the subject below.
            buf.append(operacao == AVISA_EXCLUSAO ? "Exclusão " : "Inclusão ");
            buf.append("de exame na requisição ").append(requisicao).append(".\n");
            buf.append("Exame ").append(operacao == AVISA_EXCLUSAO ? "excluído " : "adicionado ");
            buf.append(exame).append(" (").append(codigoMaterial).append(")\n");
            buf.append("Filial: ").append(filial).append("\n");
            buf.append("Usuário responsável: ").append(Variaveis.login).append("\n");
            // The date comes from the local clock, formatted as day/month/year hour:minute. It is
            // separate from the timestamp that enviarMensagem stores.
            buf.append("Data: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));

            // rs is not read after this call. enviarMensagem runs new queries on the same st,
            // which closes the current ResultSet under JDBC rules. The origin branch is the
            // session's default branch, not the filial argument; the message has type C and
            // requires no reply.
            RecepcaoUtil.enviarMensagem(isColetaWeb, st, Variaveis.filialPadrao, Variaveis.login, destino, operacao == AVISA_EXCLUSAO ? "Exclusão de exame" : "Inclusão de exame", buf.toString(), false, "C");
        }
    }

    /**
     * Inserts one row into usuariomensagem. Outside coleta web it also queues the same insert for
     * each branch returned by IntegracaoUtil.filiaisParaIntegrar. The code comes from a sequence,
     * and a hash of code, users, subject and text is stored alongside the message.
     */
    public static void enviarMensagem(boolean isColetaWeb, Statement st, String filialOrigem, String usuarioOrigem, String usuarioDestino, String assunto, String mensagem, boolean exigeResposta, String tipo) throws Exception {
        // cria o salva dados para a tabela de mensagens do Evtevex mensagens
        SalvaDados salvar = new SalvaDados("usuariomensagem", SalvaDados.INSERT);

        // The sequence value is fetched before the insert is built so the same code also feeds the
        // hash below. It stays -1 when no row comes back.
        ResultSet rs = st.executeQuery("select nextval('usuariomensagem_ume_codigo_seq')");
        String codigo = "-1";
        if (rs != null && rs.next()) {
            codigo = rs.getString(1);
        }
        salvar.adicionaCampo("ume_codigo", 2, false, false, codigo);
        salvar.adicionaCampo("usr_codorigem", 0, false, false, usuarioOrigem);
        salvar.adicionaCampo("usr_coddestino", 0, false, false, usuarioDestino);
        salvar.adicionaCampo("ume_assunto", 0, false, false, assunto);
        salvar.adicionaCampo("ume_mensagem", 0, false, false, mensagem);
        salvar.adicionaCampo("ume_confirmarleitura", 4, false, false, exigeResposta);
        // Coleta web uses the JVM clock; otherwise Funcoes.getDataHoraServidor supplies the time,
        // so the stored time is the server's rather than the station's.
        if (isColetaWeb) {
            salvar.adicionaCampo("ume_datahora", 5, false, false, new Timestamp(new Date().getTime()));
        } else {
            Timestamp dataHoraServidor = new Timestamp(Funcoes.getDataHoraServidor().getTime());
            salvar.adicionaCampo("ume_datahora", 5, false, false, dataHoraServidor);
        }

        salvar.adicionaCampo("ume_tipo", 0, false, false, tipo);

        // calcula o hash que será usado para diferenciar mensagens no mobile
        int hash = (codigo + usuarioOrigem + usuarioDestino + assunto + mensagem).hashCode();

        // String.hashCode can be negative; a negative value has its sign flipped before storage,
        // so -123456 is stored as 123456.
        if (hash < 0) {
            hash *= -1;
        }

        salvar.adicionaCampo("ume_hash", 2, false, false, hash);

        // obtém o comando gerado
        String comando = salvar.getComando();

        // In coleta web the insert runs directly on st and nothing is queued for other branches.
        if (isColetaWeb) {
            st.executeUpdate(comando);
        } else {
            // executa a mensagem na própria base local
            Conexao.execute(Variaveis.filialPadrao, st, comando, true);

            // obtém as filiais em integração para enviar a mesma mensagem
            String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);

            // Each integration branch gets a log entry built from the same SalvaDados after
            // ume_codigo is removed, so the queued insert carries no code from this base's
            // sequence. The hash computed with that code is still included.
            for (String filial : filiaisIntegracao) {
                salvar.removerCampo("ume_codigo");
                // envia o comando de mensagem para tabela de logs
                IntegracaoUtil.insereComandoLog(st, filialOrigem, filial, salvar.getComando());
            }
        }
    }

    /**
     * Envia mensagem para o Evtevex Mensagens do responsável do setor dos exames
     * que foram retificados no entradaexameretificacao.
     *
     * @param st conexão
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param exame - exa_codigo
     * @param codigoMaterial - mco_codigo
     * @throws Exception
     */
    public static void avisaResponsavelSetorRetificado(Statement st, String filial, String requisicao, String exame,
            String codigoMaterial) throws Exception {

        // Reads the message flags of the exam's default sector and the users linked to that sector
        // through setoresusuario, one row per user.
        StringBuilder buf = new StringBuilder();
        buf.append("select b.set_enviarmensagem, b.set_enviarmensagemretificado, s.usr_codigo  ");
        buf.append(" from examesetor a ");
        buf.append("left join setores b on a.fil_codigo = b.fil_codigo and a.set_codigo = b.set_codigo ");
        buf.append("left join setoresusuario s on a.fil_codigo = s.fil_codigo and a.set_codigo = b.set_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and b.set_codigo = s.set_codigo ");
        buf.append(" and a.exa_codigo = '");
        buf.append(StringUtil.textoDB(exame));
        buf.append("' and a.ese_default = true");

        // Conexao.executeQuery receives the builder itself rather than a String.
        ResultSet rs = Conexao.executeQuery(st, buf);

        // A second Statement is taken because rs on st is still being iterated while messages are
        // sent; sending on st would close rs.
        Statement st1 = Conexao.getStatement();

        while (rs.next()) {
            // Each row whose sector has set_enviarmensagemretificado gets one message addressed to
            // that row's user.
            if (rs.getBoolean("set_enviarmensagemretificado")) {
                String destino = rs.getString("usr_codigo");

                // A row with an empty user code ends the whole method, so rows after it receive no
                // message.
                if (Funcoes.textoVazio(destino)) {
                    return;
                }

                // The buffer is cleared for each qualifying row, so every body is rebuilt from
                // scratch.
                buf.delete(0, buf.length());

                buf.append("Retificação de exame na requisição ").append(requisicao).append(".\n");
                buf.append("Exame retificado ");
                buf.append(exame).append(" (").append(codigoMaterial).append(")\n");
                buf.append("Filial: ").append(filial).append("\n");
                buf.append("Usuário responsável: ").append(Variaveis.login).append("\n");
                buf.append("Data: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));

                // Sent through NovaMensagem on st1, from the session user, with no reply required.
                NovaMensagem.enviarMensagem(st1, Variaveis.login, destino, "Retificação de exame", buf.toString(), false);
            }
        }

    }

    /**
     * Envia mensagem para o Evtevex Mensagens do responsável do setor do exame
     * passado como parâmetro.
     *
     * @param st
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param exame - exa_codigo
     * @param codigoMaterial - mco_codigo
     * @param operacao AVISA_EXCLUSAO, AVISA_INCLUSAO ou AVISA_RETIFICACAO
     * @throws Exception
     */
    public static void avisaResponsavelSetores(Statement st, String filial, String requisicao, String exame, String codigoMaterial, int operacao) throws Exception {

        // Same lookup as avisaResponsavelSetor, but gated by set_enviarmensagemretificado and sent
        // through NovaMensagem.
        StringBuilder buf = new StringBuilder();
        buf.append("select usr_codigo, set_enviarmensagemretificado from examesetor e  ");
        buf.append(" left join setores s on s.fil_codigo = e.fil_codigo and s.set_codigo = e.set_codigo ");
        buf.append(" where e.fil_codigo = ");
        buf.append(filial);
        buf.append(" and e.exa_codigo = '");
        buf.append(StringUtil.textoDB(exame));
        buf.append("' and e.ese_default = true");

        ResultSet rs = Conexao.executeQuery(st, buf);

        // Only the first row is checked. Without the flag, or without a default sector for the
        // exam, nothing is sent.
        if (rs.next() && rs.getBoolean("set_enviarmensagemretificado")) {
            String destino = rs.getString("usr_codigo");

            if (Funcoes.textoVazio(destino)) {
                return;
            }

            buf.delete(0, buf.length());

            // The first line and the subject test for retification, then exclusion, then fall back
            // to inclusion. The second line only tells exclusion apart from the other operations.
            buf.append(operacao == AVISA_RETIFICACAO ? "Retificação " : (operacao == AVISA_EXCLUSAO ? "Exclusão " : "Inclusão "));
            buf.append("de exame na requisição ").append(requisicao).append(".\n");
            buf.append("Exame ").append(operacao == AVISA_EXCLUSAO ? "excluído " : "adicionado ");
            buf.append(exame).append(" (").append(codigoMaterial).append(")\n");
            buf.append("Filial: ").append(filial).append("\n");
            buf.append("Usuário responsável: ").append(Variaveis.login).append("\n");
            buf.append("Data: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));

            // rs is not read after this call, which reuses st for the send.
            NovaMensagem.enviarMensagem(st, Variaveis.login, destino, operacao == AVISA_RETIFICACAO
                    ? "Retificação de exame" : (operacao == AVISA_EXCLUSAO
                    ? "Exclusão de exame" : "Inclusão de exame"), buf.toString(), false);
        }
    }

    /**
     * Salva requisição excluida
     *
     * @param pai Frame superior
     * @param st
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @throws Exception
     */
    public static void gravaLogExclusaoRequisicao(Object pai, Statement st,
            String filial, String requisicao) throws Exception {
        StringBuilder buf = new StringBuilder();
        // The code stays -1 when no requisition row is found, and the patient query then searches
        // for pac_codigo = -1.
        String codigoPaciente = "-1";
        // Default reason. It is used when asking is disabled, when no dialog instance is returned,
        // when the dialog is not confirmed, or when the typed text is empty.
        String motivo = "Motivo não informado";

        // The general parameter controls whether a reason is asked. The dialog is shown with
        // setVisible(true), and its answer is read right after that call.
        if (ParametrosGerais.getPerguntarMotivoExclusao()) {
            MotivoExclusao m = MotivoExclusao.novaInstancia(pai);

            if (m != null) {
                m.setVisible(true);

                // A reason is taken only if the user confirmed and typed something that
                // Funcoes.textoVazio does not treat as empty.
                if (m.getOK() && !Funcoes.textoVazio(m.getMotivo())) {
                    motivo = m.getMotivo();
                }
            }
        }

        buf.append("select * from requisicao where fil_codigo = ").append(filial);
        buf.append(" and req_codigo = ").append(requisicao);

        ResultSet rs = Conexao.executeQuery(st, buf);

        ArrayList<Registro> regs = new ArrayList<Registro>();

        // tabelas and regs grow together: position i of tabelas names the table that regs[i] came
        // from. This pairing is how both arrays are passed to gravaLogXML.
        ArrayList<String> tabelas = new ArrayList<String>();

        // At most one requisition row is read, and its pac_codigo drives the next query.
        if (rs.next()) {
            codigoPaciente = rs.getString("pac_codigo");
            tabelas.add("requisicao");
            regs.add(new Registro(rs));
        }

        buf.delete(0, buf.length());
        buf.append("select * from paciente where fil_codigo = ").append(filial);
        buf.append(" and pac_codigo = ").append(codigoPaciente);

        rs = Conexao.executeQuery(st, buf);

        // Every patient row found is logged as its own entry.
        while (rs.next()) {
            tabelas.add("paciente");
            regs.add(new Registro(rs));
        }

        buf.delete(0, buf.length());
        buf.append("select * from examerequisicao where fil_codigo = ").append(filial);
        buf.append(" and req_codigo = ").append(requisicao);

        rs = Conexao.executeQuery(st, buf);

        // Every exam line of the requisition is logged; the query has no exr_excluido filter.
        while (rs.next()) {
            tabelas.add("examerequisicao");
            regs.add(new Registro(rs));
        }

        // Nothing is logged when none of the three queries returned a row. The log entry is titled
        // Requisição, keyed by the requisition code, with action E and the chosen reason.
        if (tabelas.size() > 0) {
            DBUtil.gravaLogXML(st, filial, regs.toArray(new Registro[regs.size()]), tabelas.toArray(new String[tabelas.size()]),
                    "Requisição", requisicao, new String[]{"fil_codigo, req_codigo, exa_codigo, mco_codigo"}, "E", motivo);
        }
    }

    /**
     * Retorna a observação do paciente
     *
     * @param st Statement
     * @param filial - fil_codigo
     * @param codigoPaciente - pac_codigo
     * @return observação do paciente
     * @throws SQLException
     */
    public static String getMensagemObservacaoPaciente(Statement st, String filial, String codigoPaciente) throws SQLException {
        // Returns the patient's observation trimmed. Returns an empty string when the patient is
        // missing or the text is empty by Funcoes.textoVazio.
        StringBuilder bui = new StringBuilder();

        bui.append("select pac_observ from paciente where fil_codigo = ").append(filial);
        bui.append(" and pac_codigo = ").append(codigoPaciente);

        // Executa.
        ResultSet rs = Conexao.executeQuery(st, bui);

        // Se possuir observação.
        if (rs.next() && !Funcoes.textoVazio(rs.getString("pac_observ"))) {
            // The column is read again here and trimmed, so '  jejum  ' becomes 'jejum'.
            return rs.getString("pac_observ").trim();
        } else {
            return "";
        }
    }

    /**
     * Retorna a observação da requisição
     *
     * @param st Statement
     * @param filial - fil_codigo
     * @param codigoRequisicao - req_codigo
     * @return observação da requisição
     * @throws SQLException
     */
    public static String getMensagemObservacaoRequisicao(Statement st, String filial, String codigoRequisicao) throws SQLException {
        // Same pattern as the patient observation, applied to req_obs of a single requisition.
        StringBuilder bui = new StringBuilder();

        bui.delete(0, bui.length());
        bui.append("select req_obs from requisicao where fil_codigo = ").append(filial);
        bui.append(" and req_codigo = ").append(codigoRequisicao);

        ResultSet rs = Conexao.executeQuery(st, bui);

        if (rs.next() && !Funcoes.textoVazio(rs.getString("req_obs"))) {
            return rs.getString("req_obs").trim();
        } else {
            return "";
        }
    }

    /**
     * Verifica se o paciente pode receber os exames agendados e retorna a
     * mensagem de erro, se houver.
     *
     * @param st
     * @param filial - fil_codigo
     * @param codigoPaciente - pac_codigo
     * @param codigoRequisicao - req_codigo
     * @return mensagem de erro, vazio se o paciente possuir requisições pagas
     * @throws java.sql.SQLException
     */
    public static String getMensagemPendenciaPaciente(Statement st, String filial,
            String codigoPaciente, String codigoRequisicao) throws SQLException {

        // An empty string means no pending debt was found; any other value is the warning text.
        String retorno = "";

        boolean devedor = false;
        StringBuilder bui = new StringBuilder();

        bui.setLength(0);
        // Scans the patient's requisitions in the branch that are not deleted.
        bui.append("select req_deveguia, req_totpago, req_total from requisicao where ");
        bui.append("fil_codigo = ").append(filial);
        bui.append(" and pac_codigo = ").append(codigoPaciente);
        bui.append(" and req_excluida = false ");

        // When a requisition code is given, that requisition is left out so it does not count
        // against the patient.
        if (codigoRequisicao != null && !Funcoes.textoVazio(codigoRequisicao)) {
            bui.append(" and req_codigo <> ").append(codigoRequisicao);
        }

        ResultSet rs = Conexao.executeQuery(st, bui);

        while (rs.next()) {
            // A requisition counts as owing when req_deveguia is set or the paid amount is below
            // the total, e.g. total 100.00 with 80.00 paid. SQL NULL reads as 0 for the amounts
            // and false for the flag.
            if (rs.getBoolean("req_deveguia") || rs.getDouble("req_totpago") < rs.getDouble("req_total")) {
                devedor = true;
                // The first owing row is enough, so the scan stops there.
                break;
            }
        }

        if (devedor) {
            // The noun depends on the session branch type: A gives Cliente, V gives Proprietário,
            // and any other value keeps Paciente. Type V yields 'Proprietário com pendências,
            // verifique as requisições anteriores'.
            String tratamento = "Paciente";
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                tratamento = "Cliente";
            } else if (Variaveis.tipoFilialPadrao.equals("V")) {
                tratamento = "Proprietário";
            }

            retorno = tratamento + " com pendências, verifique as requisições anteriores";
        }

        return retorno;
    }

    /**
     * Faz as tratativas necessárias quando o foco sai do campo de
     * <b>posto</b>.
     *
     * @param ownerMensagem Componente dono da mensagem.
     * @param textFilial Texto Filial.
     * @param buttonFilial Botão Filial.
     * @return True, caso a filial exista e False, caso a Filial não exista.
     */
    public static boolean buscaDadosFilial(Component ownerMensagem, TTextField textFilial, JButton buttonFilial) {
        // Delegates with desabilitarCampos true, so a found branch locks both the field and its
        // button.
        return buscaDadosFilial(ownerMensagem, textFilial, buttonFilial, true);
    }

    /**
     * Faz as tratativas necessárias quando o foco sai do campo de
     * <b>posto</b>.
     *
     * @param ownerMensagem Componente dono da mensagem.
     * @param textFilial Texto Filial.
     * @param buttonFilial Botão Filial.
     * @param desabilitarCampos
     * @return True, caso a filial exista e False, caso a Filial não exista.
     */
    public static boolean buscaDadosFilial(Component ownerMensagem, TTextField textFilial, JButton buttonFilial, boolean desabilitarCampos) {
        // Becomes true only when the typed code has a description in filiais_postocoleta.
        boolean retorno = false;
        if (!Funcoes.textoVazio(textFilial.getText())) {

            // The sentinel 'Não cadastrado' is compared after the lookup. A lookup that returns it
            // counts as not found, and so does an SQLException, which is shown to the user and
            // leaves the sentinel in place.
            String descricao = "Não cadastrado";

            try {
                descricao = DBUtil.getDescricao("fil_codigo", "fil_descricao", textFilial.getText(), "filiais_postocoleta", true);
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(ownerMensagem, ex.getMessage(), ex.getStackTrace(), "RecepcaoUtil (387)");
            }

            if (!descricao.equals("Não cadastrado")) {
                retorno = true;

                // Disabling is optional, so callers can keep the field editable after a valid
                // code.
                if (desabilitarCampos) {
                    textFilial.setEnabled(false);
                    buttonFilial.setEnabled(false);
                }
            } else {
                // When the branch is not found, the user is told and the focus goes back to the
                // field.
                Funcoes.mensagem(ownerMensagem, "Filial não localizada",
                        JOptionPane.INFORMATION_MESSAGE);
                ScreenUtil.requisitarFoco(textFilial);
            }
        } else {
            // An empty field shows no message; focus returns to it and false is returned.
            ScreenUtil.requisitarFoco(textFilial);
        }

        return retorno;
    }

    /**
     * Retorna todos os dados da requisição e seus relacionados
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @return HashMap com os dados
     * @throws java.sql.SQLException
     */
    public static HashMap<String, Object> getHashDadosCabecalho(String filial, String requisicao) throws SQLException {
        // Builds the full header of one requisition, extended by branch type, as a map keyed by
        // column name. Quick-question answers stored in req_perguntas are spread into the same
        // map.
        HashMap<String, Object> map = new HashMap<String, Object>();

        // Checked before any Statement is opened, because the code is concatenated unquoted into
        // the SQL.
        if (!Funcoes.isNumeric(requisicao)) {
            return null;
        }

        // This Statement serves both getTipoFilial and the main query.
        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, ");
        buf.append("	a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, ");
        buf.append("	a.req_dataentregaprev as dataEntregaRequisicao, a.req_dclinicos as dadosClinicosRequisicao, ");
        buf.append("	coalesce(a.req_obs, '') as observacaoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, ");
        buf.append("	a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao, ");
        buf.append("	a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, ");
        buf.append("	a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
        buf.append("	a.req_idade as idadeRequisicao, a.req_anomes as anomesRequisicao, a.req_matricula as matriculaRequisicao, ");
        buf.append("	a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequsicao, ");
        buf.append("	a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao, a.req_altura as alturaRequisicao, ");
        buf.append("	a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, ");
        buf.append("	a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, ");
        buf.append("	a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.sit_codigo as codigoSituacao, ");
        buf.append("	a.usr_codigo as codigoUsuario, b.sit_descricao as descricaoSituacao, c.usr_nome as nomeUsuario, ");
        buf.append("	a.des_codigo as codigoDestino, des.des_descricao as descricaoDestino, ");
        buf.append("	des.des_complemento as complementoDestino, des.des_endereco as enderecoDestino, ");
        buf.append("	des.des_fone as foneDestino, des.des_cep as cepDestino, ");
        buf.append("	ciddes.cid_codigo as codigoCidadeDestino, ciddes.cid_nome as descricaoCidadeDestino, ciddes.cid_uf as estadoCidadeDestino, ");
        buf.append("	baides.bai_codigo as codigoBairroDestino, baides.bai_descricao as descricaoBairroDestino, ");
        buf.append("	a.col_codigo as codigoColeta, col.col_descricao as descricaoColeta, ");
        buf.append("	col.col_complemento as complementoColeta, col.col_endereco as enderecoColeta, ");
        buf.append("	col.col_fone as foneColeta, col.col_cep as cepColeta, ");
        buf.append("	cidcol.cid_codigo as codigoCidadeColeta, cidcol.cid_nome as descricaoCidadecoleta, cidcol.cid_uf as estadoCidadeColeta, ");
        buf.append("	baicol.bai_codigo as codigoBairroColeta, baicol.bai_descricao as descricaoBairroColeta, ");
        buf.append("	a.fil_codigo as codigoFilial, fil.fil_descricao as descricaoFilial, fil.fil_complemento as complementoFilial, ");
        buf.append("	fil.fil_endereco as enderecoFilial, fil.fil_fone as foneFilial, fil.fil_cep as cepFilial, ");
        buf.append("	fil.fil_cnpj as cnpjFilial, fil.fil_fax as faxFilial, fil.fil_razaosocial as razaoSocialFilial, ");
        buf.append("	cidfil.cid_codigo as codigoCidadeFilial, cidfil.cid_nome as descricaoCidadeFilial, cidfil.cid_uf as estadoCidadeFilial, ");
        buf.append("	baifil.bai_codigo as codigoBairroFilial, baifil.bai_descricao as descricaoBairroFilial, ");
        buf.append("	med.med_conselho as conselhoMedico, med.med_crm as crmMedico, med.med_uf as estadoCrmMedico, ");
        buf.append("	med.med_nome as nomeMedico, med.med_abrev as tratamentoMedico, ");
        buf.append("	med.med_endereco as enderecoMedico, med.med_complemento as complementoMedico, ");
        buf.append("	med.med_numeroendereco as numeroEnderecoMedico, med.med_tipologradouroendereco as tipoLogradouroMedico, ");
        buf.append("	med.med_cep as cepMedico, med.med_fone as foneMedico, med.med_celular as celularMedico, ");
        buf.append("	med.med_fax as faxMedico, med.med_email as emailMedico, med.med_site as siteMedico, ");
        // con_fantasia is exposed under two aliases, fantasiaMedico and fantasiaConvenio.
        buf.append("	con.con_codigo as codigoConvenio, con.con_fantasia as fantasiaMedico, con.con_fantasia as fantasiaConvenio, ");
        buf.append("	con.con_endereco as enderecoConvenio, con.con_razao as razaoSocialConvenio, con.con_complemento as complementoConvenio, ");
        buf.append("	con.con_numeroendereco as numeroEnderecoConvenio, con.con_tipologradouroendereco as tipoLogradouroConvenio, ");
        buf.append("	con.con_endereco as enderecoConvenio, con.con_cep as cepConvenio, ");
        buf.append("	con.con_fone as foneConvenio, con.con_email1 as email1Convenio,  ");
        buf.append("	con.con_email2 as email2Convenio, con.con_site as siteConvenio, ");
        buf.append("	pac.pac_codigo as codigoPaciente, pac.pac_nome as nomePaciente, ");
        buf.append("	pac.pac_sexo as sexoPaciente, pac.pac_grpsangue as grupoSanguineoPaciente, ");
        buf.append("	pac.pac_fatorrh as fatorrhPaciente, pac.pac_fatordu as fatorduPaciente, ");
        buf.append("	pac.pac_datanasc as dataNascimentoPaciente, pac.pac_dum as dumPaciente, ");
        buf.append("	pac.pac_cor as corPaciente, pac.pac_profissao as profissaoPaciente,  ");
        buf.append("	pac.pac_rg as rgPaciente, pac.pac_cpf as cpfPaciente, ");
        buf.append("	pac.pac_estcivil as estadoCivilPaciente, pac.pac_fone as fonePaciente, ");
        buf.append("	pac.pac_celular as celularPaciente, pac.pac_fax as faxPaciente, ");
        buf.append("	pac.pac_complemento as complementoPaciente, pac.pac_endereco as enderecoPaciente, ");
        buf.append("	pac.pac_numeroendereco as numeroEnderecoPaciente, pac.pac_tipologradouroendereco as tipoLogradouroPaciente, ");
        buf.append("	pac.pac_fonecomercial as foneComercialPaciente, ");
        buf.append("	pac.pac_email as emailPaciente, pac.pac_fonecontato as foneContatoPaciente, ");
        buf.append("	pac.pac_nomecontato as nomeContatoPaciente, pac.cid_codigo as codigoCidadePaciente,  ");
        buf.append("	pac.bai_codigo as codigoBairroPaciente, cidpac.cid_nome as descricaoCidadePaciente, ");
        buf.append("	cidpac.cid_uf as estadoCidadePaciente, ");
        buf.append("	baipac.bai_descricao as descricaoBairroPaciente, pac.pac_cep as cepPaciente, a.req_perguntas as perguntasRequisicao, ");
        buf.append("	a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAlaHospital, ala.ala_descricao as descricaoAlaHospital, ");
        buf.append("a.uns_codigo as codigoUnidadeSaude, ");
        buf.append("saude.uns_descricao as descricaoUnidadeSaude, ");
        buf.append("pac.ent_codempresa as codigoEmpresaPaciente, ");
        buf.append("empresa.ent_fantasia as fantasiaEmpresaPaciente, ");
        // The base list ends without a trailing comma, so each branch-type block below starts with
        // ', '.
        buf.append(" a.req_prontuario as prontuarioRequisicao ");

        // The branch type decides the extra columns and joins. A adds product fields and the
        // packaging join; V adds owner, breed and species. Any other type, including the C
        // fallback of getTipoFilial, adds nothing.
        String tipoFilial = RecepcaoUtil.getTipoFilial(st, filial);

        // These columns use alias emb, which is joined further down only for type A. The two type
        // checks must stay in step, or the query refers to an alias that is not joined.
        if (tipoFilial.equals("A")) {
            buf.append(", a.req_descricaoproduto as descricaoProdutoRequisicao, ");
            buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
            buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
            buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
            buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
            buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
            buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
            buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
            buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
            buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
            buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
            buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
            buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
            buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
            buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
            buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
            buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
            buf.append("a.req_programa as programaRequisicao, ");
            buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
            buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
            buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
            buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
            buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
            buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
            buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
            buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
            buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
            buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
            buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
            buf.append("a.req_areaproduto as areaProdutoRequisicao, ");
            buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
            buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
            buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
            // The last item ends with a space and no comma, so 'from' can follow directly.
            buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao ");
        } else if (tipoFilial.equals("V")) {
            buf.append(", pac.pac_proprietario as proprietarioPaciente ");
            buf.append(", rac.rac_descricao as descricaoRaca ");
            buf.append(", epe.epc_descricao as descricaoEspecie ");
        }

        buf.append("from requisicao a ");
        buf.append("left join situacao b on a.fil_codigo = b.fil_codigo and a.sit_codigo = b.sit_codigo ");
        buf.append("left join usuario c on a.usr_codigo = c.usr_codigo ");
        buf.append("left join destino des on a.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo ");
        buf.append("left join cidades ciddes on des.fil_codigo = ciddes.fil_codigo and des.cid_codigo = ciddes.cid_codigo ");
        buf.append("left join bairro baides on des.fil_codigo = baides.fil_codigo and des.bai_codigo = baides.bai_codigo ");
        buf.append("left join coletas col on a.fil_codigo = col.fil_codigo and a.col_codigo = col.col_codigo ");
        buf.append("left join cidades cidcol on col.fil_codigo = cidcol.fil_codigo and col.cid_codigo = cidcol.cid_codigo ");
        buf.append("left join bairro baicol on col.fil_codigo = baicol.fil_codigo and col.bai_codigo = baicol.bai_codigo ");
        buf.append("left join filiais_postocoleta fil on a.fil_codigo = fil.fil_codigo and a.fil_codigo = fil.fil_codigo ");
        buf.append("left join cidades cidfil on fil.fil_codigo = cidfil.fil_codigo and fil.cid_codigo = cidfil.cid_codigo ");
        buf.append("left join bairro baifil on fil.fil_codigo = baifil.fil_codigo and fil.bai_codigo = baifil.bai_codigo ");
        buf.append("left join medico med on a.fil_codigo = med.fil_codigo and a.med_conselho = med.med_conselho and a.med_crm = med.med_crm and a.med_uf = med.med_uf ");
        buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
        buf.append("left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
        buf.append("left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
        buf.append("left join bairro baipac on pac.fil_codigo = baipac.fil_codigo and pac.bai_codigo = baipac.bai_codigo ");
        buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and upper(a.ala_codigo) = upper(ala.ala_codigo) ");
        buf.append("left join unidadesaude saude on a.fil_codigo = saude.fil_codigo and a.uns_codigo = saude.uns_codigo ");
        buf.append("left join entidade empresa on pac.fil_codigo = empresa.fil_codigo and pac.ent_codempresa = empresa.ent_codigo ");

        // Joined only for type A, matching the emb columns selected above.
        if (tipoFilial.equals("A")) {
            buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        }
        // Joined only for type V, matching the rac and epe columns selected above.
        if (tipoFilial.equals("V")) {
            buf.append("left join raca rac on pac.fil_codigo = rac.fil_codigo and pac.epc_codigo = rac.epc_codigo and pac.rac_codigo = rac.rac_codigo ");
            buf.append("left join especie epe on pac.fil_codigo = epe.fil_codigo and pac.epc_codigo = epe.epc_codigo ");
        }

        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.req_codigo = ");
        buf.append(requisicao);
        // A deleted requisition is still returned when req_origemagendamento is true; any other
        // deleted requisition gives no row.
        buf.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        // Only the first row is read; fil_codigo and req_codigo select one requisition.
        if (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                String fieldName = rs.getMetaData().getColumnName(i);
                if (fieldName.equalsIgnoreCase("tipoLogradouroPaciente")
                        || fieldName.equalsIgnoreCase("tipoLogradouroMedico")
                        || fieldName.equalsIgnoreCase("tipoLogradouroConvenio")) {

                    map.put(fieldName, Tipos.tipoLogradouroDescricao(rs.getString(fieldName)));

                } else if (fieldName.equals("sexoPaciente")) {
                    map.put(fieldName, Tipos.tipoSexo(rs.getString("sexoPaciente")));
                } else if (fieldName.equals("corPaciente")) {
                    map.put(fieldName, Tipos.tipoCor(rs.getString("corPaciente")));
                } else if (fieldName.equals("estadoCivilPaciente")) {
                    map.put(fieldName, Tipos.tipoEstadoCivil(rs.getString("estadoCivilPaciente")));
                } else if (fieldName.equalsIgnoreCase("observacaoRequisicao")) {
                    // The coalesce in the select makes this value non-null, so replaceAll can run.
                    // Each double quote becomes &quot;, so ab"c is stored as ab&quot;c.
                    map.put(fieldName, rs.getString("observacaoRequisicao").replaceAll("\"", "&quot;"));
                } else if (fieldName.equalsIgnoreCase("perguntasRequisicao")) {
                    // adiciona as perguntas rápidas, em formato de texto
                    // dentro do campo perguntasRequisicao
                    String perguntas = rs.getString("perguntasRequisicao");

                    // Empty answers add nothing. Otherwise each parsed field becomes its own
                    // entry, and the perguntasRequisicao key itself is never stored. putAll
                    // replaces any earlier key with the same name, and a later column can replace
                    // a parsed field.
                    if (!Funcoes.textoVazio(perguntas)) {
                        Map<String, Object> p = RecepcaoUtil.convertePerguntasParaHash(perguntas);

                        if (p != null) {
                            map.putAll(p);
                        }

                    }

                    // os dados das perguntas serão adicionados ao map atual
                } else {
                    map.put(fieldName, rs.getObject(fieldName));
                }
            }
        }

        // When no row is found the map stays empty and null is returned, so callers get null for a
        // non-numeric code and for a missing requisition alike.
        return map.isEmpty() ? null : map;
    }

    /**
     * Parses the stored quick-question text with Resultado.getCamposResultado; the caller handles
     * a null result.
     */
    private static Map<String, Object> convertePerguntasParaHash(String perguntas) {
        return Resultado.getCamposResultado(perguntas);
    }

    /**
     * Turns a map into PHP assignments, one $key="value"; per entry, in HashMap iteration order. A
     * null map gives an empty string.
     */
    public static String mapToStringPHP(Map<String, Object> map) {

        StringBuilder buf = new StringBuilder();

        if (map != null) {
            for (String s : map.keySet()) {
                Object o = map.get(s);

                // Each key passes through StringUtil.limpaString with '/' and ' ' before the
                // dollar sign is put in front of it.
                buf.append("$").append(StringUtil.limpaString(s, new String[]{"/", " "})).append("=\"");
                // A null value becomes an empty quoted string.
                if (o == null) {
                    buf.append("");
                } else {
                    // Backslashes are doubled first, so the backslashes added afterwards for
                    // quotes and dollar signs are not doubled again. A backslash, a quote and a
                    // dollar sign therefore come out as \\, \" and \$, which PHP reads back as the
                    // original characters.
                    buf.append(o.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$"));
                }
                buf.append("\";");
            }
        }

        return buf.toString();
    }

    /**
     * Retorna a mensagem de pendência de coleta, se houver
     *
     * @param st
     * @param filial - fil_codigo
     * @param codigoPaciente - pac_codigo
     * @param requisicaoAtual req_codigo, requisição que sera excluída ou vazio
     * se for uma nova
     * @return mensagem de pendência de coleta, se houver
     * @throws java.sql.SQLException
     */
    public static String getMensagemPendenciaColetaPaciente(Statement st, String filial, String codigoPaciente,
            String requisicaoAtual) throws SQLException {

        // An empty string is returned both when the check is switched off and when no exam is
        // pending.
        String retorno = "";

        // se o parâmetro estiver desativado retorna a mensagem em branco
        if (!ParametrosGerais.getPendenciaColeta()) {
            return "";
        }

        // Counts the patient's exam lines in situation F or R, among requisitions and exam lines
        // that are not deleted.
        StringBuilder bui = new StringBuilder("select count(a.exa_codigo) as contagem from examerequisicao a ");
        bui.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and (a.exr_situacao = '").append("F").append("' or ");
        bui.append(" a.exr_situacao = '").append("R").append("') ");
        bui.append(" and b.pac_codigo = ").append(codigoPaciente);
        bui.append(" and a.exr_excluido = false and b.req_excluida = false ");

        // The given requisition is excluded from the count; an empty code excludes nothing.
        if (!Funcoes.textoVazio(requisicaoAtual)) {
            bui.append(" and a.req_codigo <> ").append(requisicaoAtual);
        }

        ResultSet rs = Conexao.executeQuery(st, bui);
        boolean devedor = false;

        // The count also sets the plural: 1 gives 'O paciente tem 1 exame não coletado ,...' and 3
        // gives 'O paciente tem 3 exames não coletados ,...'.
        if (rs.next() && rs.getInt("contagem") > 0) {
            String ad = (rs.getInt("contagem") > 1 ? "s" : "");
            retorno = "O paciente tem " + rs.getInt("contagem") + " exame" + ad
                    + " não coletado" + ad + " ,\nverifique os exames das requisições anteriores";
        }

        return retorno;
    }

    /**
     * Retorna <b>true </b> caso exista algum exame digitado (com a data de
     * digitação informada) na requisição passada como parâmetro
     *
     * @param st
     * @param filial - fil_codigo
     * @param codigoRequisicao - req_codigo
     * @return
     * @throws java.sql.SQLException
     */
    public static boolean requisicaoTemExamesDigitados(Statement st, String filial, String codigoRequisicao) throws SQLException {

        boolean retorno = false;

        // Becomes true as soon as one non-deleted exam line has a typing date; the selected exam
        // codes themselves are not used.
        StringBuilder bui = new StringBuilder("select exa_codigo from examerequisicao ");
        bui.append("where fil_codigo = ").append(filial);
        bui.append(" and req_codigo = ").append(codigoRequisicao);
        bui.append(" and exr_datadigita is not null");
        bui.append(" and exr_excluido = false ");

        // Executa.
        ResultSet rs = Conexao.executeQuery(st, bui);

        // Se possuir exames.
        retorno = rs.next();

        return retorno;
    }

    /**
     * Gera um array com os dados do cabeçalho de uma requisição para ser
     * enviado para web
     *
     * @param st
     * @param st2
     * @param filial - fil_codigo
     * @param codigoRequisicao - req_codigo
     * @param codigoBaseWeb - bwe_codigo
     * @return array no formato [chave, valor, chave..] onde chave="codigoBase"
     */
    public static String[] geraCabecalhoRequisicaoParaWeb(Statement st, Statement st2, String filial, String codigoRequisicao, String codigoBaseWeb) throws SQLException {

        StringBuilder buf = new StringBuilder();

        // Three steps build the web header: one query for the display fields, a second for the
        // totals and the destination's web flag, and then the full header map flattened to PHP
        // text.
        buf.append("select a.req_data, a.req_hora, destino.des_descricao, coletas.col_descricao, a.con_codigo, a.pac_codigo, ");
        buf.append("a.req_idade, a.req_anomes, b.pac_datanasc, a.req_senhaweb, a.med_conselho, a.med_crm, a.med_uf ");
        buf.append("from requisicao a ");
        buf.append("left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
        buf.append("left join coletas on a.fil_codigo = coletas.fil_codigo and a.col_codigo = coletas.col_codigo ");
        buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        buf.append(" and a.req_codigo = ").append(codigoRequisicao);
        buf.append(" and a.req_excluida = false ");

        ResultSet rs = Conexao.executeQuery(st, buf);

        if (rs.next()) {

            // The 34 slots hold 17 key/value pairs. Even indexes are keys and the next odd index
            // holds the value, so adding a pair means adding two slots and enlarging the array.
            String comandoRequisicao[] = new String[34];

            comandoRequisicao[0] = "codigoBase";
            comandoRequisicao[1] = codigoBaseWeb;
            comandoRequisicao[2] = "codigoRequisicao";
            // The requisition code is formatted by IntegracaoUtil with st2 rather than st, which
            // still has rs open.
            comandoRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(filial, codigoRequisicao, st2);
            comandoRequisicao[4] = "dataRequisicao";
            comandoRequisicao[5] = Funcoes.formataData(rs.getDate("req_data"));
            comandoRequisicao[6] = "horaRequisicao";
            // The time is cut to five characters when it is longer than four, so 08:30:00 becomes
            // 08:30. A value of four characters or fewer is kept as is.
            comandoRequisicao[7] = rs.getString("req_hora").length() > 4 ? rs.getString("req_hora").substring(0, 5) : rs.getString("req_hora");
            comandoRequisicao[8] = "destinoRequisicao";
            comandoRequisicao[9] = rs.getString("des_descricao");
            comandoRequisicao[10] = "coletaRequisicao";
            comandoRequisicao[11] = rs.getString("col_descricao");
            comandoRequisicao[12] = "codigoConvenioRequisicao";
            comandoRequisicao[13] = rs.getString("con_codigo");
            comandoRequisicao[14] = "idadeRequisicao";
            // The age is the number, one space, then the unit text that Tipos.tipoIdade derives
            // from req_anomes.
            comandoRequisicao[15] = rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
            comandoRequisicao[16] = "dataNascimentoRequisicao";
            // A null birth date gives an empty string instead of a formatted date.
            comandoRequisicao[17] = DBUtil.campoNull(rs.getString("pac_datanasc")) ? "" : Funcoes.formataData(rs.getDate("pac_datanasc"));
            comandoRequisicao[18] = "senhaRequisicao";
            comandoRequisicao[19] = rs.getString("req_senhaweb");
            comandoRequisicao[20] = "conselhoMedicoRequisicao";
            comandoRequisicao[21] = rs.getString("med_conselho");
            comandoRequisicao[22] = "crmMedicoRequisicao";
            comandoRequisicao[23] = rs.getString("med_crm");
            comandoRequisicao[24] = "ufMedicoRequisicao";
            comandoRequisicao[25] = rs.getString("med_uf");
            comandoRequisicao[26] = "codigoPacienteRequisicao";
            comandoRequisicao[27] = rs.getString("pac_codigo");

            // adiciona o valor pago para a requisição e o valor total
            // o req_codigo é unico dentro da filial
            comandoRequisicao[28] = "valorPagoRequisicao";

            buf.delete(0, buf.length());
            // busca os valores e se o destino permite envio para a web
            buf.append("select a.req_total, a.req_totpago, b.des_enviarweb from requisicao a ");
            buf.append("left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(filial);
            buf.append(" and a.req_codigo = ");
            buf.append(codigoRequisicao);

            // Running this query on st closes rs, which is not read after this point.
            ResultSet rsValorPago = Conexao.executeQuery(st, buf.toString());

            double valorPago = 0;
            double valorTotal = 0;
            // The web flag keeps its true default only when this query returns no row. If a row
            // exists but its destination is missing, getBoolean reads the NULL as false and the
            // header is not returned.
            boolean enviarDestino = true;
            if (rsValorPago.next()) {

                valorTotal = rsValorPago.getDouble("req_total");

                // A null paid amount is taken as 0; getDouble already reads a NULL total as 0.
                valorPago = DBUtil.campoNull(rsValorPago.getString("req_totpago")) ? 0 : rsValorPago.getDouble("req_totpago");
                enviarDestino = rsValorPago.getBoolean("des_enviarweb");
            }

            // Both amounts pass through Funcoes.limpaDecimal after String.valueOf, which turns a
            // paid amount of 80 into 80.0 first.
            comandoRequisicao[29] = Funcoes.limpaDecimal(String.valueOf(valorPago));
            comandoRequisicao[30] = "valorRequisicao"; // adiciona o valor total da requisicao
            comandoRequisicao[31] = Funcoes.limpaDecimal(String.valueOf(valorTotal));

            comandoRequisicao[32] = "dadosCabecalhoRequisicao"; // adiciona dados gerais da requisição
            // getHashDadosCabecalho opens its own Statement, so st and st2 are not affected. A
            // null map serializes to an empty string.
            Map<String, Object> cabec = RecepcaoUtil.getHashDadosCabecalho(filial, codigoRequisicao);
            comandoRequisicao[33] = RecepcaoUtil.mapToStringPHP(cabec);

            // The full header is built first and then dropped when the destination disallows web
            // sending. null is returned in that case, and also when the requisition is missing or
            // deleted.
            if (enviarDestino == true) {
                return comandoRequisicao;
            }

            return null;

        } else {
            return null;
        }
    }

    /**
     * Testa se requisição possui exames que já estão no interfaceamento
     *
     * @param st
     * @param filial - fil_codigo
     * @param codigoRequisicao - req_codigo
     * @param codigoExame - exa_codigo
     * @param codigoMaterial - mco_codigo
     * @return
     * @throws java.sql.SQLException
     */
    public static boolean requisicaoTemExamesNoInterfaceamento(Statement st, String filial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws SQLException {

        boolean retorno = false;

        // Returns true when any interface row of the requisition has ier_situacao below 8 and its
        // exam line is not deleted.
        StringBuilder bui = new StringBuilder("select a.exa_codigo from interfaceexamerequisicao a ");
        bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and a.req_codigo = ").append(codigoRequisicao);

        bui.append(" and a.ier_situacao < ").append(8);
        // Filtering on b after a left join keeps only interface rows that have a matching,
        // non-deleted exam line, because a missing match yields NULL and NULL = false is not true.
        bui.append(" and b.exr_excluido = false ");

        ResultSet rs = Conexao.executeQuery(st, bui);

        retorno = rs.next();

        return retorno;
    }

    /**
     * Retorna o tipo da filial
     *
     * @param st
     * @param filial - fil_codigo
     * @return @throws java.sql.SQLException
     */
    public static String getTipoFilial(Statement st, String filial) throws SQLException {
        // Reads fil_tipobase for one branch; a missing branch falls back to C.
        StringBuilder buf = new StringBuilder("select fil_tipobase from filiais_postocoleta where fil_codigo = ");

        buf.append(filial);
        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            return rs.getString("fil_tipobase");
        }
        return "C";
    }

    /**
     * Retorna <b>true </b> se o usuário pode excluir a requisição
     *
     * @param owner Componente dono da mensagem de confirmação.
     * @param st
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param filialPadrao - fil_codigo da filial na qual o usuário está
     * logado @return
     */
    public static boolean podeExcluirRequisicao(Component owner, Statement st, String filial, String requisicao, String filialPadrao) throws SQLException {

        // Three checks run in order: the external lab table, the external lot table, then
        // invoices. The first two end the method with whatever the export check decides, so the
        // invoice check runs only when the requisition is in neither external table.
        StringBuilder bufWhere = new StringBuilder();

        bufWhere.append("where fil_codigo = ").append(filial);
        bufWhere.append(" and req_codigo = ").append(requisicao);

        StringBuilder bufWhereExterno = new StringBuilder();

        bufWhereExterno.append("where fil_kodigo = ").append(filial);
        bufWhereExterno.append(" and req_codigo = ").append(requisicao);

        String sql = "select req_codigo from ";

        // st2 is passed to the export check alongside st.
        Statement st2 = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql + " requisicaolabexterno " + bufWhere.toString());

        if (rs.next()) {
            // se fizer parte de um lote externo retorna falso
            if (!UtilExportadores.podeExcluirRequisicaoLoteExternoAlvaro(requisicao, filial, st, st2, ParametrosGerais.isAgruparGuiasInterface(), filialPadrao)) {
                // On a refusal the message is shown here and false is returned.
                Funcoes.mensagem(owner, "A requisição não pode ser excluida pois faz parte de um laboratório externo", JOptionPane.INFORMATION_MESSAGE);

                return false;
            } else {
                return true;
            }
        }

        rs = Conexao.executeQuery(st, sql + " loteexternorequisicao " + bufWhereExterno.toString());

        if (rs.next()) {
            // se fizer parte de um lote externo retorna falso

            if (!UtilExportadores.podeExcluirRequisicaoLoteExternoAlvaro(requisicao, filial, st, st2, ParametrosGerais.isAgruparGuiasInterface(), filialPadrao)) {
                Funcoes.mensagem(owner, "A requisição não pode ser excluida pois foi enviada para um laboratório de apoio", JOptionPane.INFORMATION_MESSAGE);

                return false;
            } else {
                return true;
            }
        }

        Conexao.fecharStatement(st2);
        bufWhere.setLength(0);

        // Only invoices without a cancellation date block deletion; a cancelled invoice does not
        // count.
        bufWhere.append("select a.fat_codigo from faturarequisicao a left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
        bufWhere.append("where a.fil_kodigo = ").append(filial);
        bufWhere.append(" and a.req_codigo = ").append(requisicao);
        bufWhere.append(" and b.fat_datacancelamento is null ");

        rs = Conexao.executeQuery(st, bufWhere.toString());

        if (rs.next()) {
            // se fizer parte de um faturamento retorna falso
            Funcoes.mensagem(owner, "A requisição não pode ser excluida pois faz parte de um faturamento", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;

    }

    /**
     * Retorna <b>true </b> se o usuário pode excluir o exame da requisição
     *
     * @param owner Componente dono da mensagem de confirmação.
     * @param st
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param exame - exa_codigo
     * @param codigoMaterial - mco_codigo
     * @return @throws java.sql.SQLException
     */
    public static boolean podeExcluirExameRequisicao(Component owner, Statement st, String filial, String requisicao, String exame, String codigoMaterial) throws SQLException {

        // Same checks at exam-line level: an external lot entry for this exam and material, then
        // an active invoice line.
        StringBuilder bufWhere = new StringBuilder();

        bufWhere.append("where fil_codigo = ").append(filial);
        bufWhere.append(" and req_codigo = ").append(requisicao);
        bufWhere.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        bufWhere.append(" and mco_codigo = ").append(codigoMaterial);

        String sql = "select exa_codigo from ";

        ResultSet rs = Conexao.executeQuery(st, sql + " loteexternoexamerequisicao " + bufWhere.toString());

        if (rs.next()) {
            // se fizer parte de um lote externo retorna falso
            Funcoes.mensagem(owner, "O exame não pode ser excluido pois foi enviado para um laboratório de apoio", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        bufWhere.setLength(0);

        // Exam lines whose invoice has fat_datacancelamento set do not block deletion.
        bufWhere.append("select a.fat_codigo from faturaexamerequisicao a left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
        bufWhere.append("where a.fil_kodigo = ").append(filial);
        bufWhere.append(" and a.req_codigo = ").append(requisicao);
        bufWhere.append(" and b.fat_datacancelamento is null ");
        bufWhere.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        bufWhere.append(" and a.mco_codigo = ").append(codigoMaterial);

        rs = Conexao.executeQuery(st, bufWhere.toString());

        if (rs.next()) {
            // se fizer parte de um faturamento retorna falso
            Funcoes.mensagem(owner, "A requisição não pode ser excluida pois faz parte de um faturamento", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;

    }

    /**
     * Keeps only the mask characters that match the regex class, so 123.456-7 becomes 1234567. The
     * class as written also lets '|' through.
     */
    public static String limpaMascaraMatricula(String mascara) {
        StringBuilder tmp = new StringBuilder("");

        for (int i = 0; i < mascara.length(); i++) {

            // Each character is tested on its own as a one-character string against the class.
            if (mascara.substring(i, (i + 1)).matches("[a-zA-Z|0-9]")) {
                tmp.append(mascara.substring(i, (i + 1)));
            }
        }

        return tmp.toString();
    }

    /**
     * Returns the codes of the requisition's exams that have a print date, as text like [A, B],
     * without duplicates and in HashSet order. Returns an empty string when none are found or any
     * error occurs.
     */
    public static String getExameImpresso(String codFilial, String codRequisicao) {
        try {
            ResultSet rs = null;
            Statement st = null;

            Set<String> exames = new HashSet<String>();

            StringBuilder sql = new StringBuilder();

            sql.append(" select exa_codigo from examerequisicao where fil_codigo = ");
            sql.append(codFilial);
            sql.append(" and req_codigo = ");
            sql.append(codRequisicao);
            sql.append(" and exr_dataimpresso is not null");

            st = Conexao.getStatement();
            rs = Conexao.executeQuery(st, sql);

            while (rs.next()) {
                exames.add(rs.getString("exa_codigo"));
            }

            // The Statement is closed before the ResultSet; under JDBC rules closing a Statement
            // also closes its ResultSet.
            st.close();
            rs.close();
            if (exames.isEmpty()) {
                return "";
            }
            return Arrays.toString(exames.toArray());
        } catch (Exception e) {
            // Errors are shown to the user over the main window, and the method returns an empty
            // string.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getLocalizedMessage(), e.getStackTrace());
            return "";
        }
    }

    /**
     * Verifica a quantidade de exames por situação<br>
     * Caso vários códigos de requisições possuam exames na situação informada o
     * total será a soma dos exames em todas as requisições.
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param situacoes - vários códigos de uma situação da tabela examerequisicao
     * @return quantidade de registros
     * @throws SQLException
     */
    public static Integer getQtdeExamesSituacao(String filial, String requisicao, String... situacoes) throws SQLException {
        // Opens a Statement through Conexao.getStatement and hands it to the overload that takes a
        // Statement.
        return getQtdeExamesSituacao(Conexao.getStatement(), filial, requisicao, situacoes);
    }

    /**
     * Verifica a quantidade de exames por situação
     * <br>Caso vários códigos de requisições possuam exames na situação
     * informada o total será a soma dos exames em todas as requisições.
     *
     * @param st - Conexão
     * @param filial - fil_codigo
     * @param requisicao - req_codigo pode ser vários códigos separados por vírgula
     * @param situacoes - vários códigos de uma situação da tabela examerequisicao
     * @return quantidade de registros
     * @throws SQLException
     */
    public static Integer getQtdeExamesSituacao(Statement st, String filial, String requisicao, String... situacoes) throws SQLException {
        // requisicao is inserted raw into IN (...), so it can be one code or a comma-separated
        // list such as 10,11. The count then adds up the exam lines of all listed requisitions.
        StringBuilder buf = new StringBuilder();

        buf.setLength(0);
        buf.append("select count(req_codigo) as qtde ");
        buf.append("  from examerequisicao ");
        buf.append(" where fil_codigo = ").append(filial);
        buf.append("   and req_codigo in (").append(requisicao).append(")");
        buf.append("   and exr_excluido is false ");
        // The situations are joined with ',' inside quotes, so F and R give exr_situacao in
        // ('F','R').
        buf.append("   and exr_situacao in ('").append(StringUtil.implode(situacoes, "','")).append("')");

        ResultSet result = st.executeQuery(buf.toString());

        // 0 is returned when the query yields no row or a zero count.
        int retorno = 0;
        if (result.next() && result.getInt("qtde") > 0) {
            retorno = result.getInt("qtde");
        }
        return retorno;
    }

    /**
     * Verifica a quantidade de exames por situação em todas as guias do requisicao
     *
     * @param filial - fil_codigo
     * @param requisicao - req_codigo
     * @param situacoes - vários códigos de uma situação da tabela examerequisicao
     * @return quantidade de registros
     * @throws SQLException
     */
    public static Integer getQtdeExamesSituacaoMultiguia(String filial, String requisicao, String... situacoes) throws SQLException {
        // Owns its Statement and closes it in finally, both on the return paths and on a failure.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        buf.setLength(0);
        buf.append("select count(a.req_codigo) as qtde ");
        buf.append("  from examerequisicao a ");
        // Exam lines are joined to requisicaorequisicao on requisition and branch. Only rows whose
        // linked req_codigo equals the given code are counted, and the situation list is built as
        // in getQtdeExamesSituacao.
        buf.append(" left join requisicaorequisicao d on a.req_codigo = d.req_codigo and a.fil_codigo = d.fil_codigo");
        buf.append(" where a.fil_codigo = ").append(filial);
        buf.append("   and d.req_codigo = ").append(requisicao);
        buf.append("   and a.exr_excluido is false ");
        buf.append("   and a.exr_situacao in ('").append(StringUtil.implode(situacoes, "','")).append("')");

        try {
            ResultSet rs = st.executeQuery(buf.toString());
            if (rs.next() && rs.getInt("qtde") > 0) {
                return rs.getInt("qtde");
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return 0;
    }

    /**
     * Método para verificar todos os exames estão conferidos.
     *
     * @param st - Conexão
     * @param filial - fil_codigo
     * @param codigoRequisicao - req_codigo
     * @return True, caso todos estejam conferidos e False caso não.
     * @throws Exception
     */
    public static boolean getTodosExamesConferidos(Statement st, String filial, String codigoRequisicao) throws Exception {

        // A null Statement is rejected with a descriptive message before any query runs.
        if (st == null) {
            throw new Exception("Não foi possivel verificar se todos os exames da requisição estão conferidos. Statement = NULL.");
        }

        StringBuilder bui = new StringBuilder();

        // Compares how many non-deleted lines are in C, I, A or E with the total count: 3 of 4
        // gives false and 4 of 4 gives true.
        bui.append(" select SUM(CASE WHEN exr_situacao IN ('")
                .append("C").append("', '")
                .append("I").append("', '")
                .append("A").append("', '")
                .append("E").append("') THEN 1 ELSE 0 END) = COUNT(*) as todosConferidos ");
        bui.append("   from examerequisicao ");
        bui.append("  where fil_codigo = ").append(filial);
        bui.append("    and req_codigo = ").append(codigoRequisicao);
        bui.append("    and not exr_excluido ");

        ResultSet rs = Conexao.executeQuery(st, bui.toString());
        // With no exam lines SUM is NULL, so the comparison is NULL and getBoolean reads it as
        // false.
        if (rs.next()) {
            return rs.getBoolean("todosConferidos");
        }
        return false;
    }

    public static String[] getPerguntasFilial(String filial) {
        // Opens a Statement through Conexao.getStatement for the lookup.
        return getPerguntasFilial(filial, Conexao.getStatement());
    }

    /**
     * Este método retorna um array de Strings com as perguntas rápidas de uma
     * filial, formato [tag1, legenda1, tag2, legenda2 etc.]
     *
     * @param filial - codigo da filial
     * @param st - Conexão
     * @return array das perguntas
     */
    public static String[] getPerguntasFilial(String filial, Statement st) {
        // The result starts as an empty array, so a missing branch, an empty xml or any failure
        // returns no questions rather than null.
        String camposPergunta[] = {};

        try {
            // Busca as perguntas da filial.
            StringBuilder buf = new StringBuilder("select fil_perguntas from filiais_postocoleta ");

            buf.append(" where fil_codigo = ").append(filial);

            ResultSet rs = st.executeQuery(buf.toString());

            // A missing branch row is treated the same as an empty question xml.
            String xmlPerguntas = (rs.next() ? rs.getString("fil_perguntas") : "");
            if (!Funcoes.textoVazio(xmlPerguntas)) {
                // DialogoConfigurador.getCamposResultado turns the branch's question xml into the
                // flat tag/legend array.
                camposPergunta = DialogoConfigurador.getCamposResultado(xmlPerguntas);
            }
        } catch (Exception ex) {
            // Failures are shown with no owner component, and the empty array is kept.
            ErrorLogger.mostraMensagem(null, "Não foi possivel interpretar as perguntas da filial", ex.getStackTrace());
        }

        return camposPergunta;
    }

    /**
     * Retorna o valor de um campo contido na String de perguntas rápidas.
     *
     * @param tagName String representando um campo de tag.
     * @param xml
     * @return O valor contido entre as tags.
     */
    public static String getTagValue(String xml, String tagName) {
        // An empty or null xml gives null, not an empty string.
        if (Funcoes.textoVazio(xml)) {
            return null;
        }

        // Takes the text between the first opening tag and the next closing tag, so
        // <peso>70</peso> with tag peso gives 70. The opening tag must be present; without it,
        // split returns a single element and index 1 throws ArrayIndexOutOfBoundsException.
        return xml.split("<" + tagName + ">")[1].split("</" + tagName + ">")[0];
    }

    public static String removeTag(String xml, String tag) {
        // StringUtil.setValor edits a StringBuilder, so the xml is wrapped in one and the edited
        // text is returned. Removal is expressed as setting an empty value.
        StringBuilder sb = new StringBuilder(xml);

        StringUtil.setValor(sb, tag, "");

        return sb.toString();
    }

    public static String addValorTag(String xml, String tag, String valor) {
        StringBuilder sb = new StringBuilder(xml);

        // Same mechanism as removeTag, but with the given value.
        StringUtil.setValor(sb, tag, valor);

        return sb.toString();
    }

}
