/*
 * Sends a batch (lote) of external-lab requisitions, with their patients and exams, to a remote
 * support server through a WSCliente, then records the server's codes locally and marks the batch
 * as sent. exportarExames reads the connection settings from the lab's configuration XML and
 * validates the client and the convenio. It then pushes each requisition's patient with
 * enviarPaciente and calls criarLote, which loads the unsent batch, builds
 * Lote/Requisicao/ExameRequisicao objects, converts them with loteToParam and ships them with
 * enviarLote. The fields ws, etq and codigoConvenio are filled during that export and read later
 * by imprimeRelatorio, so printing depends on an export having run first on the same instance.
 * Requisition codes travel as one number that joins filial and requisição digits; getCodigoEnvio
 * and getCodigoLocal convert between the two forms.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws;

import evtevex.apoio.servidor.IServidor;
import evtevex.apoio.servidorws.Apoiado;
import evtevex.apoio.servidorws.WSCliente;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.UtilEvtevex;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.ExameRequisicao;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.Lote;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.MedicamentoRequisicao;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.Medico;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.Paciente;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.Produto;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.Requisicao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.laboratorio.util.parsers.evtevex.ws.ImportacaoEvtevex;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each export keeps its state in the instance fields below, and the next export on the same
 * instance overwrites them.
 */
public class ExportacaoParaEvtevex extends IntegracaoLabExterno implements Exportador {
    /**
     * Set by criarLote from whether the examerequisicao table has the exr_codigoapoiado column;
     * the exam query and the per-exam copy both check it, so the column is only selected and read
     * when it exists.
     */
    private boolean exr_codigoapoiado = false;
    private IServidor servidor;
    /**
     * Configuration parsed from the lab's XML at the start of exportarExames; it supplies
     * servidorRMI, portaServidor, filialSelecionada, codigoCliente, codigoConvenio and
     * enviarEtiquetaApoio.
     */
    private Registro registro;
    /**
     * Label text gathered from the server's reply in criarLote and printed by imprimeRelatorio; it
     * keeps the value from the last export until another one replaces it.
     */
    private String etq;
    /**
     * Client of the last export, reused by imprimeRelatorio to fetch the report model; it stays
     * null until exportarExames has built it.
     */
    private WSCliente ws;
    /**
     * Convenio code of the last batch, set at the start of criarLote and passed on to the report
     * printout.
     */
    private String codigoConvenio;

    /**
     * The returned tag name is the same key exportarExames reads from the configuration to get the
     * convenio code.
     */
    @Override
    public String getTagCodigo() {
        return "codigoConvenio";
    }

    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codigoLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio,
                                        List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb,
                                        int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
                                        String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
                                        String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
                                        boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
                                        String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
                                        LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {

        // Starts as a result with no messages; each early exit below sets imprimiu false on it
        // before returning.
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        try {
            // portaServidor must hold a number; otherwise parseInt throws, the catch below logs it
            // and the export reports imprimiu false.
            registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(configuracaoLabExterno);
            ws = new WSCliente(registro.getString("servidorRMI"),
                               Integer.parseInt(registro.getString("portaServidor")));

            // The client check runs before anything is sent or written, so a rejected login leaves
            // the database and the remote server untouched.
            if (!ImportacaoEvtevex.validaCliente(ws,
                                               registro.getString("filialSelecionada"),
                                               registro.getString("codigoCliente"))) {
                // Web collection gets the text through retorno, with an HTML line break; the
                // desktop path shows a dialog with a newline instead.
                if(isColetaWeb){
                    UtilExportadores.adicionarMensagemRetorno("O servidor remoto não autenticou sua conexão.<br>" + "Entre em contato com o laboratório de apoio.", Protocolo.Evtevex.getDescricao(), retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "O servidor remoto não autenticou sua conexão.\n" + "Entre em contato com o laboratório de apoio.", Funcoes.MENSAGEM_ERRO);
                }

                retorno.setImprimiu(false);
                return retorno;
            }

            // Second gate: the convenio must be authorized for the selected filial; a refusal
            // exits the same way as the client check, again before any data moves.
            if (!ImportacaoEvtevex.validaConvenio(ws,
                                                registro.getString("filialSelecionada"),
                                                registro.getString("codigoConvenio"))) {
                // Same split as above: HTML text into retorno for the web, an error dialog
                // otherwise.
                if(isColetaWeb){
                    UtilExportadores.adicionarMensagemRetorno("O convênio informado não está autorizado a receber dados do servidor de apoio.<br>" + "Entre em contato com o laboratório de apoio.", Protocolo.Evtevex.getDescricao(), retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(),
                                     "O convênio informado não está autorizado a receber dados do servidor de apoio.\n" + "Entre em contato com o laboratório de apoio.",
                                     Funcoes.MENSAGEM_ERRO);
                }

                retorno.setImprimiu(false);
                return retorno;
            }

            // Patients go first because enviarPaciente stores the server's patient code in
            // pacientelabexterno.ple_codigo, and criarLote's requisition query reads that column
            // into each Paciente. Example: a patient never sent to this lab has no
            // pacientelabexterno row, so it is sent here and a row with the server's code is
            // inserted before the batch is built.
            for (Registro requisicao : requisicoes) {
                enviarPaciente(isColetaWeb, st,
                               ws, registro.getString("filialSelecionada"),
                               registro.getString("codigoConvenio"),
                               requisicao.getString("req_codigo"), codigoLabExterno, reenvio, requisicao.getString("fil_codigo"));
            }

            // numeroLote must be numeric; Variaveis.tipoFilialPadrao is handed down as
            // tipoFilialPadrao, so the type tests in criarLote and loteToParam see the same value.
            criarLote(ws,
                      registro.getString("filialSelecionada"),
                      registro.getString("codigoConvenio"),
                      Integer.parseInt(numeroLote), reenvio,
                      codigoLabExterno, registro.getBoolean("enviarEtiquetaApoio"), st, Variaveis.tipoFilialPadrao, isColetaWeb, arquivar);

        } catch (Exception ex) {
            // Any exception from validation, sending, SQL or arquivar ends here; it is logged and
            // reported as not printed, and rows already written for patients or requisitions are
            // not undone by this method.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaEvtevex (118)");
            retorno.setImprimiu(false);
            return retorno;
        }

        // Reached only when both checks passed and criarLote returned normally, including the case
        // where the batch was not found or was already sent.
        retorno.setImprimiu(true);
        return retorno;
    }

    /**
     * Loads the batch only while it is unsent, builds the payload, sends it, stores the server
     * codes for the requisitions, stamps the send date and finally runs arquivar. When no unsent
     * batch matches codigoLote, codigoLabExterno and Variaveis.filialPadrao, nothing is sent,
     * nothing is written and arquivar is not called.
     */
    private void criarLote(WSCliente ws, String codigoFilialApoio,
                           String codigoConvenio, Integer codigoLote,
                           boolean reenvio, String codigoLabExterno, boolean isEnviarEtiquetaApoio, Statement st, String tipoFilialPadrao, boolean isColetaWeb, Callable<Boolean> arquivar) throws Exception {
        // Kept in the field so imprimeRelatorio can pass the same convenio to the report after the
        // export.
        this.codigoConvenio = codigoConvenio;
        // The Apoiado key is computed from filial, filial type and convenio; enviarLote later
        // sends it to the server as "chave".
        Apoiado apoiado = new Apoiado(Integer.parseInt(codigoFilialApoio), tipoFilialPadrao,
                                      Integer.parseInt(codigoConvenio));
        ParametroSet param = new ParametroSet();
        param.setString("chave", apoiado.getChave());

        // Checked once per batch so that the SELECT below and the copy into ExameRequisicao only
        // touch exr_codigoapoiado on databases that have it.
        exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");

        // The "lex_dataenvio is null" condition limits this to unsent batches of this lab and the
        // default filial; after the UPDATE at the end of this method the same batch no longer
        // matches.
        StringBuilder buf = new StringBuilder("select * from loteexterno where lex_codigo = ");
        buf.append(codigoLote).append(" and lae_codigo = ").append(codigoLabExterno).append(" and fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and lex_dataenvio is null ");
        ResultSet rs = st.executeQuery(buf.toString());

        if (rs.next()) {

            // The Lote keeps the batch number and its timestamp; requisitions are added to it as
            // the loop below builds them.
            Lote lote = new Lote(rs.getInt("lex_codigo"), rs.getTimestamp("lex_datahora"));

            buf.setLength(0);
            // Exam rows of one requisition; the result comes through the database function
            // pegaResultadoExame, and exa_codigo/mco_codigo are also selected as
            // exr_codexameorigem/exr_codmatorigem.
            buf.append("select a.req_codigo, a.exr_situacao,  ");
            buf.append("a.exr_dataentregaprev, ");
            buf.append("pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, a.exr_resposta, a.met_codigo, a.usr_codassina, ");
            buf.append("a.exa_codigo, a.mco_codigo, ");

            buf.append("a.exr_descricaomaterial, a.exr_volumediurese, ");
            buf.append("a.exr_obs, a.exr_datacortesia, a.usr_codcortesia, ");
            buf.append("a.exr_data, a.exr_intervalojejum, a.exr_tempodiurese, ");
            buf.append("a.exa_codigo as exr_codexameorigem, a.mco_codigo as exr_codmatorigem ");

            // Appended only when the column exists, because selecting a missing column would make
            // the whole statement fail.
            if (exr_codigoapoiado) {
                buf.append(" , a.exr_codigoapoiado ");
            }

            buf.append("from examerequisicao a ");
            // The joins tie each exam to its batch through loteexternoexamerequisicao; because the
            // WHERE tests columns of c, rows with no matching batch are dropped, so only exams
            // listed in this unsent batch come back.
            buf.append("left join loteexternoexamerequisicao b on a.fil_codigo = b.fil_kodigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
            buf.append("left join loteexterno c on b.fil_codigo = c.fil_codigo and  b.lex_codigo = c.lex_codigo ");
            buf.append("where a.req_codigo = ? and c.fil_codigo = ?  and c.lae_codigo = ? and c.lex_codigo = ? ");
            buf.append("and lex_dataenvio is null ");
            // Prepared once and reused for every requisition with new parameters: 1 local
            // requisição code, 2 filial, 3 lab, 4 batch.
            PreparedStatement psRequisicaoExame = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                                                      ResultSet.CONCUR_READ_ONLY);

            buf.setLength(0);
            // Mapping lookup for one exam and material: the lab's XML holding the external exam
            // and material codes; rows with a null or empty XML are excluded.
            buf.append("select ele_xmllabexterno ");
            buf.append("from examematcoletalabexterno ");
            buf.append("where fil_codigo = ? and exa_codigo = ? and mco_codigo = ? and lae_codigo = ?");
            buf.append("  and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

            PreparedStatement psRequisicaoExameRelacionada = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                                                                 ResultSet.CONCUR_READ_ONLY);

            buf.setLength(0);
            // All requisitions of the batch in req_codigo order, with the server patient code
            // ple_codigo from pacientelabexterno and the doctor's name from medico.
            buf.append("select a.*, b.ple_codigo, c.med_nome ");
            buf.append("from loteexternorequisicao lr ");
            buf.append("join loteexterno l on l.fil_codigo = lr.fil_codigo and l.lex_codigo = lr.lex_codigo and l.lae_codigo = lr.lae_codigo ");
            buf.append("left join requisicao a on a.req_codigo = lr.req_codigo and a.fil_codigo = lr.fil_kodigo ");
            buf.append("left join pacientelabexterno b on a.pac_codigo = b.pac_codigo and a.fil_codigo = b.fil_codigo and l.lae_codigo = b.lae_codigo ");
            buf.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
            buf.append("where l.lex_codigo = ? ");
            buf.append(" and l.fil_codigo = ? and l.lae_codigo = ? ");
            buf.append("order by a.req_codigo");
            PreparedStatement psRequisicao = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                                                 ResultSet.CONCUR_READ_ONLY);

            // Parameters follow the placeholders: 1 batch, 2 default filial, 3 lab; both string
            // values must parse as integers.
            psRequisicao.setInt(1, codigoLote);
            psRequisicao.setInt(2, Integer.parseInt(Variaveis.filialPadrao));
            psRequisicao.setInt(3, Integer.parseInt(codigoLabExterno));

            ResultSet rsRequisicao = psRequisicao.executeQuery();
            while (rsRequisicao.next()) {
                // The requisition is keyed by the joined envio code from getCodigoEnvio, which is
                // also the code the server's reply uses in enviarLote.
                Requisicao req = new Requisicao(getCodigoEnvio(rsRequisicao));

                // When the requisition belongs to a multi-guide group, the codes are sorted
                // ascending and the lowest becomes the mother code; example: {57, 12, 33} sorts to
                // {12, 33, 57}, so "12" is sent.
                Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, rsRequisicao.getString("fil_codigo"),
                                                                       rsRequisicao.getString("req_codigo"), true);
                if (multiguias != null && multiguias.length > 0) {
                    Arrays.sort(multiguias);
                    req.setCodigoMaeMultiguia(String.valueOf(multiguias[0]));
                }

                req.setData(rsRequisicao.getDate("req_data"));
                // req_hora is read as a time and formatted as HH:mm; a null req_hora would make
                // getTime throw and end the whole export.
                req.setHora(Funcoes.formataData("HH:mm",
                                                new Date(rsRequisicao.getTime("req_hora").getTime())));
                req.setObservacao(StringUtil.tratarEntidadesHTML(rsRequisicao.getString("req_obs")));
                req.setIdade(rsRequisicao.getInt("req_idade"));
                req.setTipoIdade(rsRequisicao.getString("req_anomes"));
                req.setAltura(rsRequisicao.getFloat("req_altura"));
                req.setPeso(rsRequisicao.getFloat("req_peso"));
                req.setMedico(new Medico(rsRequisicao.getString("med_conselho"),
                                         rsRequisicao.getString("med_crm"),
                                         rsRequisicao.getString("med_uf"),
                                         rsRequisicao.getString("med_nome")));

                // The filial type picks the extra data: C or V carry patient and clinical fields,
                // A carries responsible, collection and product fields, and any other type sends
                // only the common fields set above.
                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                    // The Paciente gets the local pac_codigo plus the server code ple_codigo
                    // stored by enviarPaciente; a missing ple_codigo reads as 0 through JDBC
                    // getLong.
                    Paciente pac = new Paciente(rsRequisicao.getLong("pac_codigo"), null);
                    pac.setCodigoServidor(rsRequisicao.getLong("ple_codigo"));

                    req.setPaciente(pac);
                    req.setTipoIdade(rsRequisicao.getString("req_anomes"));
                    req.setIdade(rsRequisicao.getInt("req_idade"));
                    req.setDadosClinicos(StringUtil.tratarEntidadesHTML(rsRequisicao.getString("req_dclinicos")));
                    req.setGestante(rsRequisicao.getBoolean("req_gestante"));
                    req.setDum(rsRequisicao.getDate("req_dum"));
                    req.setDumNaoInformado(rsRequisicao.getBoolean("req_dumnaoinformado"));
                    req.setNeoNatal(rsRequisicao.getBoolean("req_neonato"));
                    // JDBC getFloat returns 0 for SQL NULL, so altura and peso are reassigned only
                    // when the column really holds a value.
                    if (rsRequisicao.getObject("req_altura") != null) {
                        req.setAltura(rsRequisicao.getFloat("req_altura"));
                    }
                    if (rsRequisicao.getObject("req_peso") != null) {
                        req.setPeso(rsRequisicao.getFloat("req_peso"));
                    }
                    req.setCodigoConvenio(rsRequisicao.getInt("con_codigo"));
                } else {
                    // This tests the parameter, which exportarExames passes as
                    // Variaveis.tipoFilialPadrao; loteToParam reads the Produto under the same
                    // test, so both places must agree or it would find no product.
                    if (tipoFilialPadrao.equalsIgnoreCase("A")) {
                        req.setCodigoResponsavel(rsRequisicao.getInt("ent_codigo"));
                        req.setCodigoColeta(rsRequisicao.getString("col_codigo"));
                        req.setCodigoDestino(rsRequisicao.getString("des_codigo"));
                        req.setUrgente(rsRequisicao.getBoolean("req_urgente"));
                        // Product fields are copied one to one from the requisition row; numeric
                        // columns read as 0 when SQL NULL, through JDBC getInt and getDouble.
                        Produto prd = new Produto();
                        prd.setDescricao(rsRequisicao.getString("req_descricaoproduto"));
                        prd.setArea(rsRequisicao.getString("req_areaproduto"));
                        prd.setMarca(rsRequisicao.getString("req_marcaproduto"));
                        prd.setDataFabricacao(rsRequisicao.getString("req_datafabricacao"));
                        prd.setDataValidade(rsRequisicao.getString("req_datavalidade"));
                        prd.setLote(rsRequisicao.getString("req_numeroloteproduto"));
                        prd.setRegistro(rsRequisicao.getString("req_numeroregistroproduto"));
                        prd.setDocumento(rsRequisicao.getString("req_doctoreferenciaproduto"));
                        prd.setLacre(rsRequisicao.getString("req_lacreproduto"));
                        prd.setLacreContraprova(rsRequisicao.getString("req_lacreprodutocontra"));
                        prd.setLacreContraprovaEmpresa(rsRequisicao.getString("req_lacreprodutocontraempresa"));
                        prd.setSolicitacao(rsRequisicao.getString("req_nrsolicitacaoproduto"));
                        prd.setLocalColeta(rsRequisicao.getString("req_localcoletaproduto"));
                        prd.setDataColeta(rsRequisicao.getDate("req_datacoletaproduto"));
                        prd.setDataRecebimento(rsRequisicao.getDate("req_datarecebimentoproduto"));
                        prd.setHoraColeta(rsRequisicao.getString("req_horacoletaproduto"));
                        prd.setHoraRecebimento(rsRequisicao.getString("req_horarecebimentoproduto"));
                        prd.setTemperaturaColeta(rsRequisicao.getString("req_temperaturacoletaproduto"));
                        prd.setTemperaturaRecebimento(rsRequisicao.getString("req_temperaturarecebimento"));
                        prd.setPartida(rsRequisicao.getString("req_partidaproduto"));
                        prd.setCodigoEmbalagem(rsRequisicao.getInt("emb_codigo"));
                        prd.setQtAmostras(rsRequisicao.getInt("req_qtdeamostraproduto"));
                        prd.setQtUnidade(rsRequisicao.getDouble("req_qtdeunidadeproduto"));
                        prd.setCodigoUnidade(rsRequisicao.getString("unm_codigo"));
                        prd.setTipoRecebimento(rsRequisicao.getString("req_tiporecebimentoproduto"));
                        prd.setSanitarias(rsRequisicao.getString("req_sanitariasproduto"));
                        prd.setCondicoes(rsRequisicao.getString("req_condicoesambproduto"));
                        prd.setProcedimento(rsRequisicao.getString("req_procedimentocoletaproduto"));
                        prd.setAnoPRP(rsRequisicao.getInt("req_anoprpproduto"));
                        prd.setCicloPRP(rsRequisicao.getString("req_cicloprpproduto"));
                        prd.setAmostraPRP(rsRequisicao.getString("req_amostraprpproduto"));
                        prd.setAmostraSupervisaoPRP(rsRequisicao.getString("req_amostrasupprpproduto"));
                        prd.setHoraTurnoPRP(rsRequisicao.getString("req_horainicioturnoprpproduto"));
                        prd.setTurnoPRP(rsRequisicao.getString("req_turnoprpproduto"));
                        prd.setLinhaPRP(rsRequisicao.getString("req_linhaprpproduto"));
                        prd.setVolumeAbatePRP(rsRequisicao.getString("req_volumeabateprpproduto"));
                        req.setProduto(prd);
                    }
                }

                // Parameters are cleared and set again per requisition; getCodigoLocal turns the
                // envio code back into the local req_codigo the table stores.
                psRequisicaoExame.clearParameters();
                psRequisicaoExame.setLong(1, getCodigoLocal(req.getCodigo()));
                psRequisicaoExame.setInt(2, Integer.parseInt(Variaveis.filialPadrao));
                psRequisicaoExame.setInt(3, Integer.parseInt(codigoLabExterno));
                psRequisicaoExame.setInt(4, codigoLote);

                ResultSet rsExame = psRequisicaoExame.executeQuery();
                // Each exam row needs its own mapping lookup; exams without a mapping row or with
                // an empty XML are skipped and never reach the server.
                while (rsExame.next()) {
                    psRequisicaoExameRelacionada.clearParameters();
                    psRequisicaoExameRelacionada.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
                    psRequisicaoExameRelacionada.setString(2, rsExame.getString("exa_codigo"));
                    psRequisicaoExameRelacionada.setInt(3, rsExame.getInt("mco_codigo"));
                    psRequisicaoExameRelacionada.setInt(4, Integer.parseInt(codigoLabExterno));

                    ResultSet rsRequisicaoExameRelacionada = psRequisicaoExameRelacionada.executeQuery();
                    if (rsRequisicaoExameRelacionada.next()) {

                        if (!Funcoes.textoVazio(rsRequisicaoExameRelacionada.getString("ele_xmllabexterno"))) {
                            // The external codes are nested: the inner "exame" element is taken
                            // first, then its "codigoExame" and "codigoMaterial" values.
                            String codigoExameExt = StringUtil.getValor(StringUtil.getValor(rsRequisicaoExameRelacionada.getString("ele_xmllabexterno"), "exame"), "codigoExame");
                            String codigoMaterialExt = StringUtil.getValor(StringUtil.getValor(rsRequisicaoExameRelacionada.getString("ele_xmllabexterno"), "exame"), "codigoMaterial");

                            // codigoMaterial must be numeric; a missing or non-numeric value makes
                            // parseInt throw, which aborts the batch before anything is sent.
                            ExameRequisicao ex = new ExameRequisicao(req.getCodigo(), codigoExameExt, Integer.parseInt(codigoMaterialExt));

                            String resposta = rsExame.getString("exr_resposta");
                            ex.setResposta(resposta);
                            ex.setMetodo(rsExame.getInt("met_codigo"));
                            if (rsExame.getObject("exr_volumediurese") != null) {
                                ex.setVolumeDiurese(rsExame.getFloat("exr_volumediurese"));
                            }
                            ex.setTempoDiurese(rsExame.getString("exr_tempodiurese"));
                            ex.setObservacao(rsExame.getString("exr_obs"));
                            ex.setData(rsExame.getDate("exr_data"));
                            ex.setTempoJejum(rsExame.getString("exr_intervalojejum"));
                            ex.setMaterialDescricao(rsExame.getString("exr_descricaomaterial"));

                            // The local exam and material codes travel next to the external ones
                            // so the server can refer back to the origin.
                            ex.setExameOrigem(rsExame.getString("exa_codigo"));
                            ex.setMaterialOrigem(rsExame.getInt("mco_codigo"));

                            ex.setMaterialOrigem(rsExame.getInt("mco_codigo"));
                            // Read only when the column was selected above; otherwise
                            // codigoApoiado stays unset.
                            if (exr_codigoapoiado) {
                                ex.setCodigoApoiado(rsExame.getString("exr_codigoapoiado"));
                            }
                            req.addExame(ex);
                        }
                    }
                }
                // A requisition is added to the batch even when none of its exams had a mapping.
                lote.addRequisicao(req);

            }
            // Sending comes before the local writes because the reply fills each Requisicao's
            // codigoServidor and etiqueta, which the loop below stores and prints; if this call
            // throws, no requisicaolabexterno row is written and the batch stays unsent.
            enviarLote(ws, apoiado.getChave(), lote, isEnviarEtiquetaApoio);

            StringBuilder etiquetas = new StringBuilder();
            for (Requisicao req : lote.getRequisicoes()) {
                // On a resend the requisicaolabexterno rows are left as they are, and only the
                // labels are collected.
                if (!reenvio) {
                    buf.setLength(0);

                    // Splits the envio code back into its parts; example with 2 filial digits and
                    // 6 requisição digits: code 3001234 pads to "03001234", giving filial "03" and
                    // requisição "001234".
                    String codigo = Funcoes.preencheZero(req.getCodigo(),
                                                          ParametrosGerais.getDigitosTuboFilial() +
                                                          ParametrosGerais.getDigitosTuboRequisicao());

                    String filial = codigo.substring(0,
                                                     ParametrosGerais.getDigitosTuboFilial());

                    String requisicao = codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
                                                         ParametrosGerais.getDigitosTuboRequisicao() +
                                                         ParametrosGerais.getDigitosTuboFilial());

                    // An all-zero filial part falls back to the default filial; example: code 1234
                    // pads to "00001234", the filial part "00" equals the zero pattern, so
                    // Variaveis.filialPadrao is used.
                    if (filial.equals(Funcoes.preencheZero(0,
                                                             ParametrosGerais.getDigitosTuboFilial()))) {

                        filial = Variaveis.filialPadrao;
                    }

                    // Checks for an existing mapping first, so a requisition already recorded for
                    // this lab is not inserted twice.
                    buf.append("select req_codigo from requisicaolabexterno where ");
                    buf.append("fil_codigo = ").append(filial);
                    buf.append(" and req_codigo = ").append(requisicao);
                    buf.append(" and lae_codigo = ").append(codigoLabExterno);

                    if (!st.executeQuery(buf.toString()).next()) {
                        buf.setLength(0);
                        buf.append("insert into requisicaolabexterno (fil_codigo, req_codigo, rle_codigo, lae_codigo) values (");
                        buf.append(filial).append(", ").append(requisicao);
                        // rle_codigo stores the server's requisition code from the reply as quoted
                        // text.
                        buf.append(", '").append(StringUtil.textoDB(String.valueOf(req.getCodigoServidor()))).append("', ").append(codigoLabExterno).append(")");
                        st.execute(buf.toString());
                    }
                }

                // Labels are concatenated in batch order, and requisitions without a label add
                // nothing.
                if (!Funcoes.textoVazio(req.getEtiqueta())) {
                    etiquetas.append(req.getEtiqueta());
                }
            }

            // Keeps the client for imprimeRelatorio, which fetches the report model after the
            // export.
            this.ws = ws;
            // Stored in the etq field so imprimeRelatorio can print it; an empty result means no
            // thermal print.
            etq = StringUtil.xmlToTexto(etiquetas.toString());
            buf.delete(0,buf.length());
            // Stamps the send time and user; from then on every "lex_dataenvio is null" filter
            // excludes this batch, so calling criarLote again for it does nothing.
            buf.append("update loteexterno set lex_dataenvio = current_timestamp, usr_codenvio = '");
            buf.append(StringUtil.textoDB(Variaveis.login)).append("' ");
            buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" and lex_codigo = ").append(codigoLote);
            buf.append(" and lae_codigo = ").append(codigoLabExterno);

            // Web collection runs the statement directly; the desktop path goes through
            // Conexao.execute with the default filial.
            if(isColetaWeb){
                st.executeUpdate(buf.toString());
            } else {
                Conexao.execute(Variaveis.filialPadrao, st, buf);
            }
            // Runs after the batch is marked sent, and its Boolean result is not read; an
            // exception here reaches exportarExames and is reported as a failure even though the
            // batch is already stamped.
            arquivar.call();
        }
    }

    /**
     * Relies on ws, etq and codigoConvenio left by the latest exportarExames on this instance;
     * with ws still null, fetching the report model throws to the caller. Printing is done as a
     * side effect and the method returns null.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        // The report model is fetched from the server on each call and converted from XML to text
        // before printing.
        String relatorio = getModeloRelatorio(ws);
        UtilEvtevex.imprimirRelatorio(st, StringUtil.xmlToTexto(relatorio),
                                      String.valueOf(numeroLote),
                                      Variaveis.filialPadrao, codigoConvenio, codLabExterno);

        if (!Funcoes.textoVazio(etq)) {
            // The printer name comes from the local parameter impressoraEtqColeta.
            ImpressaoTermica termica = new ImpressaoTermica(ParametrosLocais.getParametro("impressoraEtqColeta"), false);

            termica.imprimirDireto(etq);
        }
        return null;
    }

    /**
     * Envia o lote de requisicoes para o servidor da filial de apoio.
     */
    private static void enviarLote(WSCliente ws, String chave, Lote lote, boolean isEnviarEtiquetaApoio) throws RemoteException {
        // The request carries the Apoiado key, the batch converted by loteToParam, "apoio" set to
        // false and whether the server should return labels.
        ParametroSet param = new ParametroSet();
        param.setString("chave", chave);
        param.setParametroSet("lote", loteToParam(lote));
        param.setBoolean("apoio", false);
        param.setBoolean("enviarEtiquetaApoio", isEnviarEtiquetaApoio);
        // The reply may list, per requisition, the server code and an optional label.
        ParametroSet paramRetorno = ws.executaAcao("enviarLote", param);
        // Without a "requisicoes" list nothing is changed, and the requisitions keep whatever
        // server code and label they already had.
        if (paramRetorno.getListParam("requisicoes") != null) {
            // The index uses the envio code, the same value loteToParam sends as codigoRequisicao.
            Map<Long,Requisicao> requisicoesPorCodigo = new HashMap<Long,Requisicao>();
            for (Requisicao req : lote.getRequisicoes()) {
                requisicoesPorCodigo.put(req.getCodigo(), req);
            }
            for (ParametroSet reqParam : paramRetorno.getListParam("requisicoes")) {
                // Each returned "codigo" must match a sent requisition; otherwise the lookup
                // yields null and setting the server code throws, failing the export.
                Requisicao req = requisicoesPorCodigo.get(reqParam.getLong("codigo"));
                req.setCodigoServidor(reqParam.getLong("codigoServidor"));
                // A label is stored only when present, after passing through arrumaEtiqueta.
                if (reqParam.getString("etiqueta") != null) {
                    req.setEtiqueta(StringUtil.arrumaEtiqueta(reqParam.getString("etiqueta")));
                }
            }
        }
    }

    /**
     * Converts a Lote into the ParametroSet tree the server expects: the batch fields and a
     * "requisicoes" list, where each requisition holds the common fields, doctor data, a
     * type-specific block, a medicamentos list for C/V and an "exames" list. It only builds
     * objects and does no I/O.
     */
    private static ParametroSet loteToParam(Lote lote) {
        ParametroSet paramLote = new ParametroSet();
        paramLote.setInt("codigo", lote.getCodigo());
        paramLote.setDate("data", lote.getData());
        paramLote.setString("caixa", lote.getCaixa());

        List<ParametroSet> paramRequisicoes = new ArrayList<ParametroSet>();
        for (Requisicao req : lote.getRequisicoes()) {
            ParametroSet paramReq = new ParametroSet();
            // codigoRequisicao is the joined envio code that enviarLote later matches against the
            // reply's "codigo".
            paramReq.setLong("codigoRequisicao", req.getCodigo());
            paramReq.setString("codigoMaeMultiguia", req.getCodigoMaeMultiguia());
            paramReq.setDate("data", req.getData());
            paramReq.setString("hora", req.getHora());
            paramReq.setInt("idade", req.getIdade());
            paramReq.setString("tipoidade", req.getTipoIdade());
            paramReq.setFloat("peso", req.getPeso());
            paramReq.setFloat("altura", req.getAltura());
            paramReq.setString("obs", req.getObservacao());

            // criarLote always sets a Medico, but the null check lets a Lote built elsewhere be
            // sent without doctor fields.
            if (req.getMedico() != null) {
                paramReq.setString("medicoConselho", req.getMedico().getConselho());
                paramReq.setString("medicoCrm", req.getMedico().getCrm());
                paramReq.setString("medicoUf", req.getMedico().getUf());
                paramReq.setString("medicoNome", req.getMedico().getNome());
            }

            // Same type test as in criarLote, which sets the Paciente only in this case, so
            // getPaciente is non-null here; idade, altura and peso are written again with the same
            // values, and tipoIdade is added next to "tipoidade".
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                paramReq.setLong("codigoPacienteServidor", req.getPaciente().getCodigoServidor());
                paramReq.setString("tipoIdade", req.getTipoIdade());
                paramReq.setInt("idade", req.getIdade());
                paramReq.setString("dadosClinicos", req.getDadosClinicos());
                paramReq.setBoolean("gestante", req.isGestante());
                paramReq.setDate("dum", req.getDum());
                paramReq.setBoolean("dumNaoInformado", req.isDumNaoInformado());
                paramReq.setBoolean("neonato", req.isNeoNatal());
                paramReq.setFloat("altura", req.getAltura());
                paramReq.setFloat("peso", req.getPeso());
                paramReq.setInt("convenioApoiado", req.getCodigoConvenio());
            } else {
                // The Produto exists only when criarLote took its "A" branch, which tests the same
                // value passed in by exportarExames.
                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                    paramReq.setInt("codigoResponsavel", req.getCodigoResponsavel());
                    paramReq.setString("codigoColeta", req.getCodigoColeta());
                    paramReq.setString("codigoDestino", req.getCodigoDestino());
                    paramReq.setBoolean("urgente", req.isUrgente());
                    Produto prd = req.getProduto();
                    ParametroSet paramPrd = new ParametroSet();
                    paramPrd.setString("descricao", prd.getDescricao());
                    paramPrd.setString("area", prd.getArea());
                    paramPrd.setString("marca", prd.getMarca());
                    paramPrd.setString("dataFabricacao", prd.getDataFabricacao());
                    paramPrd.setString("dataValidade", prd.getDataValidade());
                    paramPrd.setString("lote", prd.getLote());
                    paramPrd.setString("registro", prd.getRegistro());
                    paramPrd.setString("documento", prd.getDocumento());
                    paramPrd.setString("lacre", prd.getLacre());
                    paramPrd.setString("lacreContraprova", prd.getLacreContraprova());
                    paramPrd.setString("lacreContraprovaEmpresa", prd.getLacreContraprovaEmpresa());
                    paramPrd.setString("solicitacao", prd.getSolicitacao());
                    paramPrd.setString("localColeta", prd.getLocalColeta());
                    paramPrd.setDate("dataColeta", prd.getDataColeta());
                    paramPrd.setDate("dataRecebimento", prd.getDataRecebimento());
                    paramPrd.setString("horaColeta", prd.getHoraColeta());
                    paramPrd.setString("horaRecebimento", prd.getHoraRecebimento());
                    paramPrd.setString("temperaturaColeta", prd.getTemperaturaColeta());
                    paramPrd.setString("temperaturaRecebimento", prd.getTemperaturaRecebimento());
                    paramPrd.setString("partida", prd.getPartida());
                    paramPrd.setInt("codigoEmbalagem", prd.getCodigoEmbalagem());
                    paramPrd.setInt("qtAmostras", prd.getQtAmostras());
                    paramPrd.setDouble("qtUnidade", prd.getQtUnidade());
                    paramPrd.setString("codigoUnidade", prd.getCodigoUnidade());
                    paramPrd.setString("tipoRecebimento", prd.getTipoRecebimento());
                    paramPrd.setString("sanitarias", prd.getSanitarias());
                    paramPrd.setString("condicoes", prd.getCondicoes());
                    paramPrd.setString("procedimento", prd.getProcedimento());
                    paramPrd.setInt("anoPRP", prd.getAnoPRP());
                    paramPrd.setString("cicloPRP", prd.getCicloPRP());
                    paramPrd.setString("amostraPRP", prd.getAmostraPRP());
                    paramPrd.setString("amostraSupervisaoPRP", prd.getAmostraSupervisaoPRP());
                    paramPrd.setString("horaTurnoPRP", prd.getHoraTurnoPRP());
                    paramPrd.setString("turnoPRP", prd.getTurnoPRP());
                    paramPrd.setString("linhaPRP", prd.getLinhaPRP());
                    paramPrd.setString("volumeAbatePRP", prd.getVolumeAbatePRP());
                    paramReq.setParametroSet("produto", paramPrd);
                }
            }

            // Medications are attached only for C or V filial types, as one entry per
            // MedicamentoRequisicao.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                List<ParametroSet> paramMedicamentos = new ArrayList<ParametroSet>();
                for (MedicamentoRequisicao med : req.getMedicamentos()) {
                    ParametroSet paramMed = new ParametroSet();
                    paramMed.setInt("codigoMedicamento", med.getCodigoMedicamento());
                    paramMed.setString("dosagem", med.getDosagem());
                    paramMed.setString("horaDosagem", med.getHoraDosagem());
                    paramMed.setDate("dataDosagem", med.getDataDosagem());
                    paramMedicamentos.add(paramMed);
                }
                paramReq.setListParam("medicamentos", paramMedicamentos);
            }

            List<ParametroSet> paramExames = new ArrayList<ParametroSet>();
            // One entry per mapped exam: the external codes come from the exam id, and the local
            // origin codes from exameOrigem/materialOrigem; codigoApoiado is unset when the column
            // was absent.
            for (ExameRequisicao ex : req.getExames()) {
                ParametroSet paramEx = new ParametroSet();
                paramEx.setString("codigoExame", ex.getId().getCodigoExame());
                paramEx.setInt("codigoMaterial", ex.getId().getCodigoMaterial());
                paramEx.setString("descricaoMaterial", ex.getMaterialDescricao());
                paramEx.setString("resposta", ex.getResposta());
                paramEx.setInt("metodo", ex.getMetodo());
                paramEx.setFloat("volumeDiurese", ex.getVolumeDiurese());
                paramEx.setString("tempoDiurese", ex.getTempoDiurese());
                paramEx.setString("obs", ex.getObservacao());
                paramEx.setDate("data", ex.getData());
                paramEx.setString("tempoJejum", ex.getTempoJejum());
                paramEx.setString("codexameorigem", ex.getExameOrigem());
                paramEx.setInt("codmatorigem", ex.getMaterialOrigem());
                paramEx.setString("codigoApoiado", ex.getCodigoApoiado());
                paramExames.add(paramEx);
            }
            paramReq.setListParam("exames", paramExames);
            paramRequisicoes.add(paramReq);
        }
        paramLote.setListParam("requisicoes", paramRequisicoes);
        return paramLote;
    }

    /**
     * Sends the patient of one requisition unless it was already exported to this lab, then
     * records the server's patient code in pacientelabexterno and marks it exported.
     */
    private void enviarPaciente(boolean isColetaWeb, Statement st, WSCliente ws, String filialApoio, String convenio,
                                String requisicao, String codigoLabExterno,
                                boolean reenvio, String filialRequisicao) throws Exception, SQLException {

        StringBuilder buf = new StringBuilder("select c.pac_codigo, c.pac_nome, c.pac_sexo, ");
        buf.append("c.pac_datanasc, c.pac_vip, c.pac_grpsangue, c.pac_fatorrh, c.pac_fatordu, ");
        buf.append("c.pac_cor, c.pac_observ, c.pac_dadoclinico, c.pac_peso, c.pac_altura, ");
        buf.append("c.pac_matricconv, c.pac_titularconv, c.pac_profissao, c.pac_fumante, ");
        buf.append("c.pac_diabetico, c.pac_rg, c.pac_cpf, c.pac_estcivil, c.pac_numfilho, ");
        buf.append("c.pac_datahora, c.pac_dum, c.pac_fax, c.pac_celular, ");
        buf.append("c.pac_fonecomercial, c.pac_fone, c.pac_cep, c.pac_complemento, ");
        buf.append("c.pac_endereco, c.pac_numeroendereco, c.pac_tipologradouroendereco, c.pac_email, c.pac_anomes, c.pac_idade, ");
        buf.append("c.pac_fonecontato, c.pac_nomecontato, ");
        buf.append("c.pac_mae, c.pac_pai, c.pac_maladireta, d.ple_codigo, ");
        buf.append("c.bai_codigo, c.cid_codigo, c.con_codigo, c.epc_codigo, c.fil_codigo, c.med_conselho, c.med_crm, ");
        buf.append("c.med_uf, c.pac_datahoraalteracao, c.pac_pelagem, c.pac_proprietario, ");
        buf.append("c.pac_senhaweb, c.rac_codigo, c.usr_codalteracao ");
        buf.append("from requisicao b ");
        buf.append("left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
        // The lab filter sits in the join, so a patient with no mapping row still comes back, with
        // null d columns.
        buf.append("left join pacientelabexterno d on b.fil_codigo = d.fil_codigo and b.pac_codigo = d.pac_codigo and d.lae_codigo = ").append(codigoLabExterno).append(" ");
        buf.append("where b.fil_codigo = ").append(filialRequisicao);
        buf.append(" and b.req_codigo = ").append(requisicao);
        // A patient already flagged as exported produces no row and is skipped, so each patient
        // goes out once per lab while the flag stays true.
        buf.append(" and (d.ple_exportado is null or d.ple_exportado = false) ");
        ResultSet rs = st.executeQuery(buf.toString());

        if (rs.next()) {
            String codPaciente = rs.getString("pac_codigo");

            // The overload below builds the request from this result row and returns the server's
            // reply.
            ParametroSet resultado = enviarPaciente(ws, filialApoio, convenio, rs);
            // Without a "codigo" in the reply nothing is recorded, so the same patient is sent
            // again on the next export.
            if (resultado.getLong("codigo") != null) {
                long novoCodigo = resultado.getLong("codigo");

                buf.setLength(0);
                buf.append("select ple_codigo ");
                buf.append("from pacientelabexterno ");
                buf.append("where fil_codigo = ").append(filialRequisicao).append(" and pac_codigo = ").append(codPaciente);
                buf.append(" and lae_codigo = ").append(codigoLabExterno);

                ResultSet rsPle = st.executeQuery(buf.toString());

                // No mapping row yet: insert one with the server code, already flagged as
                // exported.
                if (!rsPle.next()) {
                    buf.setLength(0);
                    buf.append("insert into pacientelabexterno (fil_codigo, pac_codigo, lae_codigo, ple_codigo, ple_exportado) values (");
                    buf.append(filialRequisicao).append(", ").append(codPaciente);
                    buf.append(", ").append(codigoLabExterno).append(", ").append(novoCodigo).append(", true)");

                    // Web collection runs directly on st; the desktop path goes through
                    // Conexao.execute with the requisition's filial.
                    if(isColetaWeb){
                        st.executeUpdate(buf.toString());
                    } else {
                        Conexao.execute(filialRequisicao, st, buf.toString());
                    }
                } else {
                    buf.setLength(0);
                    buf.append("update pacientelabexterno set ple_exportado = true ");
                    // ple_codigo is rewritten only when the server returned a different code;
                    // example: stored 40 and server 41 gives "set ple_exportado = true, ple_codigo
                    // = 41".
                    if (rsPle.getLong("ple_codigo") != novoCodigo) {
                        buf.append(", ple_codigo = ").append(novoCodigo);
                    }
                    buf.append(" where fil_codigo = ").append(filialRequisicao).append(" and pac_codigo = ").append(codPaciente);
                    buf.append(" and lae_codigo = ").append(codigoLabExterno);

                    if(isColetaWeb){
                        st.executeUpdate(buf.toString());
                    } else {
                        Conexao.execute(filialRequisicao, st, buf.toString());
                    }
                }
            }
        }

    }

    /**
     * Envia os dados de um paciente (localizado no rs na posicao atual com as 'colunas' do paciente).
     */
    private ParametroSet enviarPaciente(WSCliente ws, String filialApoio, String convenio, ResultSet rs) throws Exception {
        // The Apoiado key is rebuilt here from the apoio filial, the default filial type and the
        // convenio, and goes out as "chave".
        Apoiado apoiado = new Apoiado(Integer.parseInt(filialApoio), Variaveis.tipoFilialPadrao,
                                      Integer.parseInt(convenio));
        ParametroSet param = new ParametroSet();
        param.setString("chave", apoiado.getChave());

        ParametroSet pac = new ParametroSet();
        // rs must already be positioned on a row that has the patient columns selected by the
        // other enviarPaciente.
        pac.setLong("codigo", rs.getLong("pac_codigo"));
        pac.setString("nome", rs.getString("pac_nome"));
        pac.setString("sexo", rs.getString("pac_sexo"));
        pac.setDate("nascimento", rs.getDate("pac_datanasc"));
        pac.setBoolean("vip", rs.getBoolean("pac_vip"));
        pac.setString("grupoSangue", rs.getString("pac_grpsangue"));
        pac.setString("fatorRH", rs.getString("pac_fatorrh"));
        pac.setString("fatorDU", rs.getString("pac_fatordu"));
        pac.setString("cor", rs.getString("pac_cor"));
        pac.setString("observacao", StringUtil.tratarEntidadesHTML(rs.getString("pac_observ")));
        pac.setString("dadosClinicos", StringUtil.tratarEntidadesHTML(rs.getString("pac_dadoclinico")));
        // Optional values are set only when the column is not NULL, so the server sees them as
        // absent rather than as 0 or false.
        if (rs.getObject("pac_peso") != null) {
            pac.setFloat("peso", rs.getFloat("pac_peso"));
        }
        if (rs.getObject("pac_altura") != null) {
            pac.setFloat("altura", rs.getFloat("pac_altura"));
        }
        pac.setString("matriculaConvenio", rs.getString("pac_matricconv"));
        pac.setString("titularConvenio", rs.getString("pac_titularconv"));
        pac.setString("profissao", rs.getString("pac_profissao"));
        if (rs.getObject("pac_fumante") != null) {
            pac.setBoolean("fumante", rs.getBoolean("pac_fumante"));
        }
        if (rs.getObject("pac_diabetico") != null) {
            pac.setBoolean("diabetico", rs.getBoolean("pac_diabetico"));
        }
        pac.setString("rg", rs.getString("pac_rg"));
        pac.setString("cpf", rs.getString("pac_cpf"));
        pac.setString("estadoCivil", rs.getString("pac_estcivil"));
        // numeroFilhos is always sent; a NULL column arrives as 0 through JDBC getInt.
        pac.setInt("numeroFilhos", rs.getInt("pac_numfilho"));
        pac.setDate("dum", rs.getDate("pac_dum"));
        pac.setString("fax", rs.getString("pac_fax"));
        pac.setString("celular", rs.getString("pac_celular"));
        pac.setString("foneComercial", rs.getString("pac_fonecomercial"));
        pac.setString("fone", rs.getString("pac_fone"));
        pac.setString("cep", rs.getString("pac_cep"));
        pac.setString("complemento", rs.getString("pac_complemento"));
        pac.setString("endereco", rs.getString("pac_endereco"));
        pac.setString("numeroEndereco", rs.getString("pac_numeroendereco"));
        pac.setString("email", rs.getString("pac_email"));
        pac.setString("tipoIdade", rs.getString("pac_anomes"));
        pac.setInt("idade", rs.getInt("pac_idade"));
        pac.setString("foneContato", rs.getString("pac_fonecontato"));
        pac.setString("nomeContato", rs.getString("pac_nomecontato"));
        pac.setString("mae", rs.getString("pac_mae"));
        pac.setString("pai", rs.getString("pac_pai"));
        pac.setBoolean("malaDireta", rs.getBoolean("pac_maladireta"));

        // The V type adds owner and coat; species is sent only when non-zero, and breed only when
        // both species and breed are non-zero.
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            pac.setString("proprietario", rs.getString("pac_proprietario"));
            pac.setString("pelagem", rs.getString("pac_pelagem"));
            if (rs.getInt("epc_codigo") != 0) {
                pac.setInt("especie", rs.getInt("epc_codigo"));
                if (rs.getInt("rac_codigo") != 0) {
                    pac.setInt("raca", rs.getInt("rac_codigo"));
                }
            }
        }
        param.setParametroSet("paciente", pac);
        // The reply goes back to the caller, which reads its "codigo" as the server's patient
        // code.
        return ws.executaAcao("enviarPaciente", param);
    }



    private String getModeloRelatorio(WSCliente ws) throws Exception {
        // The action takes no parameters and returns the report model under "relatorio".
        ParametroSet paramRetorno = ws.executaAcao("getModeloRelatorio");
        return paramRetorno.getString("relatorio");
    }

    /**
     * Joins padded filial and requisição into one number; example with 2 and 6 digits: fil_codigo
     * "3" and req_codigo "1234" give "03" + "001234", i.e. 3001234.
     */
    private Long getCodigoEnvio(ResultSet rs) throws Exception {
        StringBuilder codigoReq = new StringBuilder();
        codigoReq.append(Funcoes.preencheZero(rs.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()));
        codigoReq.append(Funcoes.preencheZero(rs.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()));
        return Long.parseLong(codigoReq.toString());
    }

    /**
     * Inverse of getCodigoEnvio: pads to the full width and drops the filial digits; example with
     * 2 and 6 digits: 3001234 becomes "03001234", then "001234", i.e. 1234.
     */
    private Long getCodigoLocal(Long codigo) {
        String retorno = Funcoes.preencheZero(codigo, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        return Long.parseLong(retorno.substring(ParametrosGerais.getDigitosTuboFilial()));
    }

    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        // The local number is the fallback on every failure; a non-numeric numeroLote throws here,
        // outside the try, straight to the caller.
        int retorno = Integer.parseInt(numeroLote);

        try {
            Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(configuracaoLabExterno.configuracao);
            // A connectivity test runs before the client is built, so an unreachable host ends
            // with a message instead of a failed call.
            if (!Funcoes.testaConexaoWeb(registro.getString("servidorRMI"),
                                         Integer.parseInt(registro.getString("portaServidor")))) {
                Funcoes.mensagem(Laboratorio.getInstancia(),
                                 "Conexão com a web não encontrada", Funcoes.MENSAGEM_ERRO);
                return retorno;
            }

            WSCliente ws = new WSCliente(registro.getString("servidorRMI"),
                                         Integer.parseInt(registro.getString("portaServidor")));

            // The server may be reachable but inactive; this check stops before any action is
            // requested.
            if (!ws.isServidorOk()) {
                Funcoes.mensagem(Laboratorio.getInstancia(),
                                 "O servidor remoto não está ativado, tente novamente mais tarde", Funcoes.MENSAGEM_ERRO);
                return retorno;
            }

            ParametroSet param = new ParametroSet();
            // The filial comes from the configuration, but the convenio comes from the argument,
            // not from the configuration.
            param.setString("codigoFilial", registro.getString("filialSelecionada"));
            param.setString("codigoConvenio", codigoConvenio);
            ParametroSet paramRet = ws.executaAcao("getMaiorCodigoLote", param);

            // The server value wins only when it is positive and larger; example: local 10 and
            // server 15 give 16, server 8 keeps 10, server 10 keeps 10, server 0 keeps 10.
            if (paramRet.getInt("maiorcodigo") > 0) {
                if (paramRet.getInt("maiorcodigo") > retorno)
                    retorno = paramRet.getInt("maiorcodigo") + 1;
            }

        } catch (Exception e) {
            // Parse, connection and server errors are logged here, and the local number is still
            // returned.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaEvtevex");
        }
        return retorno;
    }

    /**
     * Builds a requisicao XML element from one requisition row plus the given exames XML;
     * d.ple_codigo is selected as pac_codigo, so the server's patient code appears under the local
     * column name, and rle_codigo carries the server's requisition code. When no row matches, it
     * returns an empty requisicao element.
     */
    private String criaXMLRequisicao(Statement st, String codigoRequisicao, String exames, String codigoLabExterno) throws Exception {
        StringBuilder buf = new StringBuilder("select a.req_codigo,  ");
        buf.append("d.ple_codigo as pac_codigo, a.req_data, ");
        buf.append("a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
        buf.append("a.req_totpago, a.req_total, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
        buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
        buf.append("a.req_titular, a.req_altura, a.req_peso, ");
        buf.append("a.req_datarequisicao, a.req_neonato, c.rle_codigo ");
        buf.append("from requisicao a ");
        buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
        buf.append("left join requisicaolabexterno c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and c.lae_codigo = ").append(codigoLabExterno).append(" ");
        buf.append("left join pacientelabexterno d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo and d.lae_codigo = ").append(codigoLabExterno).append(" ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and a.req_codigo = ").append(codigoRequisicao);
        buf.append("order by a.req_codigo");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        StringBuilder requisicao = new StringBuilder();
        if (rs.next()) {
            requisicao.append(XMLUtil.criaXML(new Registro(rs), new String[]{"req_codigo"}));
            requisicao.append(StringUtil.getTag("exames", exames));
        }

        return StringUtil.getTag("requisicao", requisicao.toString());
    }

    /**
     * Builds the examerequisicao XML of one exam with the codes replaced: exameReal is written as
     * exa_codigo and materialReal as mco_codigo, 0 when empty, while the stored codes stay in
     * exr_codexameorigem/exr_codmatorigem.
     */
    private String criaXMLExame(Statement st, String requisicao, String exame, String material,
            String exameReal, String materialReal) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select req_codigo, exr_situacao,  ");
        buf.append("exr_dataentregaprev, ");
        buf.append("pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado, exr_resposta, ");
        buf.append("exa_codigo as exr_codexameorigem, mco_codigo as exr_codmatorigem, ");
        buf.append("'").append(StringUtil.textoDB(exameReal)).append("' as exa_codigo, ");
        buf.append(!Funcoes.textoVazio(materialReal) ? StringUtil.textoDB(materialReal) : " 0 ");
        buf.append(" as mco_codigo, ");
        buf.append("exr_descricaomaterial, exr_volumediurese, ");
        buf.append("exr_obs,  ");
        buf.append("exr_data, exr_intervalojejum, exr_tempodiurese ");
        buf.append("from examerequisicao ");
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and req_codigo = ").append(requisicao);
        buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        buf.append(" and mco_codigo = ").append(material);

        // Only the first matching row is used; with no match the buffer has just been emptied, so
        // an empty string is returned.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        buf.delete(0,buf.length());
        if (rs.next()) {
            buf.append(XMLUtil.criaXML("examerequisicao", new Registro(rs), new String[]{"req_codigo", "exa_codigo", "mco_codigo"}));
        }
        return buf.toString();
    }
}
