/*
 * Takes one service invoice (notaBean) through the Enotas NFS-e service: issuing, polling its
 * status, cancelling, and downloading and storing its PDF and XML. Issuing, cancelling, querying
 * and baixarPdf each first load the branch's Enotas configuration through the DAO and hand it to
 * the communication object before calling the service. Replies are mapped onto the bean's
 * situation letters ("A" authorized, "R" rejected or denied, "X" undetermined) and persisted
 * through the DAO. Issuing validates required fields, converts the bean to a DTO, sends it, and,
 * when the HTTP status is 200, polls every 500 ms until processing finishes or the station's wait
 * time runs out. The bean is mutated in place by most paths, and most failures are shown in
 * dialogs rather than thrown; cancelarNotaFiscal and atualizarStatusNota are the exceptions.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.converter.NotaFiscalBeanParaNotaServicoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ConfiguracaoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.DadosRespostaEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.NotaServicoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.RespostaEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.StatusNota;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador.ErroCampoEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador.ValidacaoCampoObrigatorio;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.financeiro.faturamento.integracao.enotas.IntegracaoEnotasDao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;

public class IntegracaoEnotas {
    
    private final IntegracaoEnotasDao dao;
    private NotaFiscalBeanParaNotaServicoEnotasDto conversor;
    private final ComunicacaoEnotas comunicacao;
    private final ValidacaoCampoObrigatorio validacao;
    /**
     * Invoice being processed. Its filial code selects the configuration, and the status-handling
     * methods overwrite its fields in place.
     */
    private NotaFiscalBean notaBean;
    /**
     * Evaluated once at class load. Debug output is on only if a file named debug.evtevex exists in
     * the user's home directory.
     */
    public static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    
    /**
     * No configuration is loaded here; each operation fetches it again from the bean's filial when
     * it runs.
     */
    public IntegracaoEnotas(NotaFiscalBean notaBean) {
        this.notaBean = notaBean;
        dao = new IntegracaoEnotasDao();
        conversor = new NotaFiscalBeanParaNotaServicoEnotasDto();
        comunicacao = new ComunicacaoEnotas();
        validacao = new ValidacaoCampoObrigatorio();
    }

    /**
     * Solicita o cancelamento da nota e retorna a resposta com o status
     * conforme o detalhamento informado no retorno da solicitação de cancelamento
     * 
     * @return resposta com o status da nota
     * @throws Exception 
     */
    public RespostaEnotas cancelarNotaFiscal() throws Exception {
        // getConfiguracaoEnotas returns null when the branch has no stored configuration, and that
        // null is passed on unchanged.
        ConfiguracaoEnotasDto configuracaoEnotas = getConfiguracaoEnotas(notaBean.getFilial().getCodigo());
        comunicacao.setConfiguracaoEnotas(configuracaoEnotas);
        
        // The cancel reply is a raw string, classified below only by substring matching.
        String retorno = comunicacao.cancelarNota(notaBean.getChaveNfse());
        RespostaEnotas respostaConsulta = RespostaEnotas.getInstanciaDeConsulta();
        String cancelamentoSolicitado = "Cancelamento solicitado com sucesso";
        String statusJaAlterado = "se encontra com o status = \"Cancelada\"";
        // When the reply contains the success text, a fresh response carrying just the bean's key
        // as idExterno is built, so atualizarStatusNota can poll that key with cancellation
        // semantics.
        if (retorno.contains(cancelamentoSolicitado)) {
            RespostaEnotas resposta = RespostaEnotas.getInstanciaDeConsulta();
            resposta.getData().setIdExterno(notaBean.getChaveNfse());
            respostaConsulta = atualizarStatusNota(resposta, true);
        } else if (retorno.contains(statusJaAlterado)) {
            respostaConsulta.getData().setStatus(StatusNota.CANCELADA.getDescricao());
        } else {
            // Any other reply yields an empty status and the raw reply text as the reason, so the
            // caller can show it.
            respostaConsulta.getData().setStatus("");
            respostaConsulta.getData().setMotivoStatus(retorno);
        }
        return respostaConsulta;
    }
    
    /**
     * Envia a solicitação de emissão da nota
     * Retorna "false" caso o usuário não confirme o diálogo de campos
     * obrigatórios não preenchidos ou caso o envio falhe
     * Retorna "true" caso a solicitação seja rejeitada
     * Caso contrário, retorna se a nota foi autorizada
     * 
     * @return resultado do envio
     */
    public boolean enviarNotaFiscalEletronica() {

        ConfiguracaoEnotasDto configuracaoEnotas = getConfiguracaoEnotas(notaBean.getFilial().getCodigo());
        comunicacao.setConfiguracaoEnotas(configuracaoEnotas);
        
        // Missing required fields open a dialog; issuing goes on only if the user confirms it.
        ArrayList<ErroCampoEnotas> camposObrigatoriosNaoPreenchidos = validacao.validar(notaBean);
        if (!camposObrigatoriosNaoPreenchidos.isEmpty()) {
            DialogoErrosEnotas dialogoErros = DialogoErrosEnotas.getInstancia(Laboratorio.getInstancia(), camposObrigatoriosNaoPreenchidos);
            dialogoErros.setVisible(true);
            if (!dialogoErros.isOk()) 
                return false;
        }
        NotaServicoEnotasDto notaEnotas = conversor.converter(configuracaoEnotas, notaBean);
        debug("Converteu notaBean para NotaServicoEnotasDto");
        
        RespostaEnotas respostaSolicitacao = RespostaEnotas.getInstanciaDeConsulta();
        try {
            respostaSolicitacao = comunicacao.enviarSolicitacaoNFSe(notaEnotas);
            // A null reply means the answer could not be parsed; the bean is marked "X" in memory
            // only, without a DAO call.
            if (respostaSolicitacao == null) {
                Funcoes.mensagem(null, "Não foi possível interpretar o retorno da prefeitura.\n", Funcoes.MENSAGEM_AVISO);
                notaBean.setSituacao("X");
                return false;
            }
        } catch (Exception e) {
            // A send exception returns false and leaves the bean untouched.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha no envio da solicitação a Enotas.\n" + e.getMessage(), e.getStackTrace());
            return false;
        }
        
        RespostaEnotas respostaConsulta = RespostaEnotas.getInstanciaDeConsulta();
        // solicitacaoRejeitada has a side effect: a rejection is persisted with situation "R"
        // before this branch is chosen.
        if (!(solicitacaoRejeitada(respostaSolicitacao))) {
            try {
                // If polling throws, respostaConsulta keeps its default instance, and that
                // instance is evaluated below.
                respostaConsulta = atualizarStatusNota(respostaSolicitacao, false);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha na consulta da solicitação a Enotas.\n" + e.getMessage(), e.getStackTrace());
            }
            return notaFiscalAutorizadaPeloEnotas(respostaConsulta);
        } else 
            Funcoes.mensagem(Laboratorio.getInstancia(), String.format("Nota fiscal rejeitada - motivo: %s", respostaSolicitacao.getMessage()), Funcoes.MENSAGEM_AVISO);
        // Only the rejected branch reaches here, so a rejection returns true while an accepted
        // request returns the authorization result.
        return true;
    }
    
    /**
     * Consulta o status da nota no Enotas até que o processamento seja finalizado
     * 
     * Espera 500 milissegundos entre cada consulta
     * Caso a contagem zere, interrompe as consultas
     * e retorna a última resposta recebida
     * 
     * @param respostaSolicitacao
     * @param statusCancelamento
     * @return última resposta da consulta
     * @throws Exception 
     */
    private RespostaEnotas atualizarStatusNota(RespostaEnotas respostaSolicitacao, boolean statusCancelamento) throws Exception {
        // Gives the service half a second before the first status query.
        Thread.sleep(500);
        RespostaEnotas respostaConsulta = RespostaEnotas.getInstanciaDeConsulta();
        
        int tempo = validarTempoEsperaEstacao();
        // Example: tempoRetornoNfse "10" gives contador 20; the post-decrement check breaks after
        // the query made at 0, so up to 21 queries run over about 10.5 seconds. The default 5
        // allows 11 queries.
        int contador = tempo * 2; //conta o tempo em meio segundo
        
        // Starts from the matching "requesting" state; the loop stops once processamentoFinalizado
        // reports the polled status as finished for this kind of operation.
        StatusNota sn = (statusCancelamento ? StatusNota.SOLICITANDO_CANCELAMENTO : StatusNota.SOLICITANDO_AUTORIZACAO);
        while (!sn.processamentoFinalizado(statusCancelamento)) {
            // Polls by idExterno; for cancellation this is the bean's key set by
            // cancelarNotaFiscal.
            respostaConsulta = comunicacao.consultarNFSe(respostaSolicitacao.getData().getIdExterno());
            sn = StatusNota.fromString(respostaConsulta.getData().getStatus());
            debug(respostaConsulta.getData().getStatus());
            // On timeout the last reply is returned even if processing has not finished, and the
            // caller then treats it as undetermined.
            if (contador-- <= 0) break;
            Thread.sleep(500);
        }
        return respostaConsulta;
    }

    /**
     * Reads the local parameter tempoRetornoNfse in seconds. Empty, non-numeric or non-positive
     * values fall back to 5: "abc" and "0" give 5, "8" gives 8.
     */
    private int validarTempoEsperaEstacao() {
        String tempoEsperaEstacao = ParametrosLocais.getParametro("tempoRetornoNfse");
        return (Funcoes.textoVazio(tempoEsperaEstacao) || 
                ! Funcoes.isNumeric(tempoEsperaEstacao) ||
                Integer.parseInt(tempoEsperaEstacao) <= 0) ? 5 : Integer.valueOf(tempoEsperaEstacao);
    }
    
    /**
     * Retorna boolean indicando se a nota foi autorizada ou não 
     * Atualiza dados da nota conforme o status retornado de sua consulta
     * 
     * @param chaveNFSe
     * @return 
     */
    public boolean notaFiscalAutorizada(String chaveNFSe) {
        // Unlike consultarNotaFiscal, this also applies the outcome to the bean and database and
        // shows the result message.
        RespostaEnotas respostaConsulta = consultarNotaFiscal(chaveNFSe);
        return notaFiscalAutorizadaPeloEnotas(respostaConsulta);
    }
    
    /**
     * Retorna representação do JSON enviado pela API Enotas na consulta da nota
     * 
     * @param chaveNFSe
     * @return 
     */
    public RespostaEnotas consultarNotaFiscal(String chaveNFSe)  {
        ConfiguracaoEnotasDto configuracaoEnotas = getConfiguracaoEnotas(notaBean.getFilial().getCodigo());
        comunicacao.setConfiguracaoEnotas(configuracaoEnotas);
        
        RespostaEnotas respostaConsulta = RespostaEnotas.getInstanciaDeConsulta();
        try{
            respostaConsulta = comunicacao.consultarNFSe(chaveNFSe);
            debug(respostaConsulta.getData().getStatus());
        } catch (Exception e) {
            // On failure the error is shown and the default consultation instance is returned
            // instead of throwing.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha na consulta da nota Id " + chaveNFSe + " " + "- " + e.getMessage(), e.getStackTrace());
        }
        return respostaConsulta;
    }
    
    /**
     * Queries the stored key, downloads the PDF only when the reply has a link, stores it, and
     * returns the bytes or null. Exceptions are swallowed, leaving only a debug line.
     */
    public byte[] baixarPdf() {
        byte[] bytePdf = null;
        try{
            ConfiguracaoEnotasDto configuracaoEnotas = getConfiguracaoEnotas(notaBean.getFilial().getCodigo());
            comunicacao.setConfiguracaoEnotas(configuracaoEnotas);
            
            RespostaEnotas respostaConsulta = comunicacao.consultarNFSe(notaBean.getChaveNfse());
            if ((respostaConsulta.getData() != null) && 
                (!Funcoes.textoVazio(respostaConsulta.getData().getLinkDownloadPDF()))) {
                bytePdf = comunicacao.baixarDocumentos(respostaConsulta.getData().getLinkDownloadPDF());
            }
            // Passing the downloaded bytes stops atualizarPDF from downloading a second time.
            if (bytePdf != null) 
                atualizarPDF(respostaConsulta.getData().getLinkDownloadPDF(), bytePdf);
        } catch (Exception e) {
            debug("Falha ao tentar baixar PDF ");
        }
        return bytePdf;
    }
    
    /**
     * The branch configuration is one stored string whose keys StringUtil extracts. An empty
     * string gives null, and a non-numeric codigoThread makes Integer.valueOf throw
     * NumberFormatException out of this method.
     */
    public ConfiguracaoEnotasDto getConfiguracaoEnotas(int codFilial) {
        String confEnotas = dao.pesquisarConfiguracaoEnotas(codFilial);
        ConfiguracaoEnotasDto configuracaoEnotas = null;
        if (! Funcoes.textoVazio(confEnotas)) {
            configuracaoEnotas = new ConfiguracaoEnotasDto.Builder()
                    .enderecoAPI(StringUtil.getValor(confEnotas, "enderecoAPI"))
                    .codigoThread(Integer.valueOf(StringUtil.getValor(confEnotas, "codigoThread")))
                    .chave(StringUtil.getValor(confEnotas, "chave"))
                    .empresaID(StringUtil.getValor(confEnotas, "empresaId"))
                    .ambienteProducao(StringUtil.getBoolean(confEnotas, "ambienteProducao"))
                    .ignorarFormatoListaServicos(StringUtil.getBoolean(confEnotas, "ignorarListaServico"))
                    .ignorarFormatoTributacao(StringUtil.getBoolean(confEnotas, "ignorarTributacao"))
                    .build();
        }
        return configuracaoEnotas;
    }
        
    private boolean solicitacaoRejeitada(RespostaEnotas respostaSolicitacao) {
        // Any status other than 200 counts as rejection, including other 2xx codes.
        if (respostaSolicitacao.getHttpStatusCode() != 200) {
            notaRejeitadaNoEvtevex(respostaSolicitacao.getMessage());
            return true;
        }
        return false;
    }
    
    /**
     * Atualiza a nota conforme o status da consulta e retorna se ela foi autorizada
     * 
     * @param respostaConsulta
     * @return 
     */
    private boolean notaFiscalAutorizadaPeloEnotas(RespostaEnotas respostaConsulta) {
        // A reply without data returns false with no message and no bean change.
        if (respostaConsulta.getData() != null) {
            // Denial is checked first. notaAutorizadaNoEvtevex runs only for authorized statuses,
            // and if its database write fails the chain falls through to the next branch, so an
            // authorized invoice can end up marked "X".
            if (statusNegada(respostaConsulta)) {
                atualizarNotaNegada(respostaConsulta.getData());
            } else if (statusAutorizada(respostaConsulta) && notaAutorizadaNoEvtevex(respostaConsulta)) {
                processaAutorizada(respostaConsulta);
                return true;
            } else if (!Funcoes.textoVazio(respostaConsulta.getData().getIdExterno())) {
                // Other statuses, such as one still processing after the polling timeout, record
                // the status text and key in memory with situation "X"; nothing is persisted here.
                notaBean.setMotivoNfse(StatusNota.getStatus(respostaConsulta.getData().getStatus()));
                notaBean.setChaveNfse(respostaConsulta.getData().getIdExterno());
                notaBean.setSituacao("X");
            }
            debug("Motivo retornado prefeitura: " + respostaConsulta.getData().getMotivoStatus());
            // For any branch that reaches here, the message is either the denial template or the
            // status legend, used as a format string with the reason as its argument.
            Funcoes.mensagem(Laboratorio.getInstancia(), String.format(getMensagem(respostaConsulta), respostaConsulta.getData().getMotivoStatus()), Funcoes.MENSAGEM_AVISO);
        }
        return false;
    }

    private void processaAutorizada(RespostaEnotas respostaConsulta) {
        // Null bytes make atualizarPDF download the PDF from the link.
        atualizarPDF(respostaConsulta.getData().getLinkDownloadPDF(), null);
        atualizarXML(respostaConsulta.getData().getLinkDownloadXML());
        // Runs after the documents are stored; each step catches its own errors, so a failed
        // download does not stop the later steps.
        atualizarReceberPagar();
        Funcoes.mensagem(Laboratorio.getInstancia(), String.format("Nota fiscal autorizada com o número \"%s\".", respostaConsulta.getData().getNumero()), Funcoes.MENSAGEM_INFORMACAO);
    }

    private String getMensagem(RespostaEnotas respostaConsulta) {
        // A denied status gets a template with a %s for the reason; every other status uses the
        // legend from StatusNota.
        return (respostaConsulta.getData().getStatus().equalsIgnoreCase(StatusNota.NEGADA.getDescricao())) 
                ? "Nota fiscal negada pela prefeitura\nMotivo: %s"
                : StatusNota.getStatusComLegenda(respostaConsulta.getData().getStatus());
    }
    
    /**
     * ATUALIZAR O PDF
     * baixa o PDF pelo link quando os bytes não forem informados, grava 
     * os bytes na base de dados e seta o OID retornado no objeto da nota
     * 
     * @param linkDownloadPDF 
     * @param pdfEmBytes 
     */
    public void atualizarPDF(String linkDownloadPDF, byte[] pdfEmBytes) {
        try {
            // Downloads only when the caller did not supply bytes.
            if (pdfEmBytes == null)
                pdfEmBytes = comunicacao.baixarDocumentos(linkDownloadPDF);
            // The bytes go into a database large object, and the returned OID is set on the bean
            // before the DAO persists it.
            Long pdfOID = DBUtil.gravaLargeObject(pdfEmBytes, Conexao.getConnection());
            notaBean.setPdfRps(pdfOID);
            dao.atualizarPDF(notaBean);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), String.format("Falha ao atualizar PDF no Banco de dados - %s", e.getMessage()), e.getStackTrace());
        }
    }
    
    /**
     * ATUALIZAR O XML
     * baixa o XML pelo link, grava na base de dados e seta o OID na nota
     * 
     * @param linkDownloadXML 
     */
    public void atualizarXML(String linkDownloadXML) {
        try {
            // Same flow as the PDF, except that it always downloads, and the OID goes to the XML
            // field.
            byte[] pdfEmBytes = comunicacao.baixarDocumentos(linkDownloadXML);
            Long xmlOID = DBUtil.gravaLargeObject(pdfEmBytes, Conexao.getConnection());
            notaBean.setXmlNfse(xmlOID);
            dao.atualizarXML(notaBean);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), String.format("Falha ao atualizar XML no Banco de dados - %s", e.getMessage()), e.getStackTrace());
        }
    }
    
    private boolean notaAutorizadaNoEvtevex(RespostaEnotas respostaConsulta) {
        DadosRespostaEnotas dados = respostaConsulta.getData();
        // The bean is filled before persistence, so a DAO failure leaves it marked "A" in memory
        // while the method returns false. Long.valueOf on a non-numeric number throws outside the
        // try.
        notaBean.setSituacao("A");
        notaBean.setNotaEnviada(true);
        notaBean.setChaveNfse(dados.getIdExterno());
        notaBean.setNumero(Long.valueOf(dados.getNumero()));
        notaBean.setMotivoNfse(dados.getStatus());
        notaBean.setDataStatusNfse(new Date());
        notaBean.setProtocoloNfse(dados.getCodigoVerificacao());
        notaBean.setNumeroRps(dados.getNumeroRps());
        notaBean.setChaveRpsNfse(dados.getIdentificador());
        try {
            dao.autorizarNotaEvtevex(notaBean);
            return true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), String.format("Falha ao autorizar a Nota fiscal no Banco de dados - %s", e.getMessage()), e.getStackTrace());
        }
        return false;
    }
    
    /**
     * Records the service message as the reason with situation "R" and persists it; a DAO failure
     * is shown and gives false.
     */
    private boolean notaRejeitadaNoEvtevex(String message) {
        notaBean.setMotivoNfse(message);
        notaBean.setDataStatusNfse(new Date());
        notaBean.setSituacao("R");
        try {
            dao.rejeitarNotaEvtevex(notaBean);
            return true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), String.format("Falha ao rejeitar a Nota fiscal no Banco de dados - %s", e.getMessage()), e.getStackTrace());
        }
        return false;
    }
    
    /**
     * Like a rejection, but the reason comes from the status detail and the service key is also
     * recorded.
     */
    private void atualizarNotaNegada(DadosRespostaEnotas dadosResposta) {
        notaBean.setMotivoNfse(dadosResposta.getMotivoStatus());
        notaBean.setDataStatusNfse(new Date());
        notaBean.setSituacao("R");
        notaBean.setChaveNfse(dadosResposta.getIdExterno());
        
        try {
            dao.rejeitarNotaEvtevex(notaBean);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), String.format("Falha ao rejeitar a Nota fiscal no Banco de dados - %s", e.getMessage()), e.getStackTrace());
        }
    }
    
    private void atualizarReceberPagar() {
        try {
            // Called only once an invoice is authorized and its documents have been stored.
            dao.atualizarReceberPagar(notaBean);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), String.format("Falha ao atualizar receber/pagar - %s", e.getMessage()), e.getStackTrace());
        }
    }
    
    private boolean statusNegada(RespostaEnotas respostaConsulta) {
        // The comparison ignores case, so any capitalization of the denied description matches.
        return respostaConsulta.getData().getStatus().equalsIgnoreCase(StatusNota.NEGADA.getDescricao());
    }

    private boolean statusAutorizada(RespostaEnotas respostaConsulta) {
        // An authorized invoice still waiting for its PDF also counts as authorized.
        return respostaConsulta.getData().getStatus().equalsIgnoreCase(StatusNota.AUTORIZADA.getDescricao()) || 
               respostaConsulta.getData().getStatus().equalsIgnoreCase(StatusNota.AUTORIZADA_AGUARDANDO_GERACAO_PDF.getDescricao());
    }
    
    private void debug(String mensagem) {
        // Controlled by the DEBUG flag, which is read once at class load.
        if (DEBUG) {
            System.out.println("Debug: " + mensagem);
        }
    }
}
