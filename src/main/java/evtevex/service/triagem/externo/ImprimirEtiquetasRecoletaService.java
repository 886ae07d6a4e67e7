/*
 * Drives reprinting of recollection labels for an external lab: it validates a requisition through
 * the DAO, gathers per-exam data, sends a pending-samples request to the lab's web service and
 * prints the returned labels on a thermal printer. imprimirEtiquetasDB builds the request with
 * GeradorXmlAmostraPendentes, posts it through DBComunicacao and hands the response to
 * processaRetornoWS, which records each label through the DAO and prints it.
 * validaReimpressaoEtiqueta prints a stored label without calling the service. Most lookups are
 * thin DAO pass-throughs, and credentials and service address live in instance fields reset on
 * each send.
 */
package evtevex.service.triagem.externo;

import br.com.diagnosticosdobrasil.Ct_EnviaAmostrasProcedimentosPendentesRequest_v2;
import br.com.diagnosticosdobrasil.Ct_PedidoMPP_v2;
import br.com.diagnosticosdobrasil.Ct_ProcedimentoMPP_v2;
import br.com.diagnosticosdobrasil.WsrvProtocoloDBSyncProxy;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.db2.DBComunicacao;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.dao.triagem.externo.ImprimirEtiquetasRecoletaDao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImprimirEtiquetasRecoletaService {
    
    private final ImprimirEtiquetasRecoletaDao dao;
    /**
     * Always null; passed as the parent component for every warning shown by Funcoes.mensagem.
     */
    private static final Component ImprimirEtiquetasRecoleta = null;
    /**
     * Overwritten from the lab configuration at the start of each imprimirEtiquetasDB call, so
     * these hold the values of the last lab sent.
     */
    private String codigoDB = null;
    private String senhaDB = null;
    private String enderecoWS = null;

    public ImprimirEtiquetasRecoletaService() {
        this.dao = new ImprimirEtiquetasRecoletaDao();
    }
    
    /**
     * Returns a single-entry map whose key is the message to show and whose value tells whether
     * the requisition may proceed. Checks run in order and stop at the first failure: existence,
     * link to the selected external lab, an exam in recollection, then pending tracking for label
     * printing; only when all pass does the map hold Em Recoleta with TRUE.
     */
    public HashMap<String, Boolean> validarRequisicao(String codFilial, String codRequisicao, String codLabExterno) {
        HashMap<String, Boolean> requisicaoValida = new HashMap<>();
     
        if (!dao.requisicaoExiste(codFilial, codRequisicao)) {
            requisicaoValida.put(String.format("Requisição \"%s\" não encontrada", codRequisicao), Boolean.FALSE);
            return requisicaoValida;
        }
        
        if (!dao.requisicaoVinculadaAoLaboratorioExterno(codFilial, codRequisicao, codLabExterno)) {
            requisicaoValida.put(String.format("A requisição \"%s\" não contém exames para o laboratório selecionado.", 
                      codRequisicao), Boolean.FALSE);
            return requisicaoValida;
        }
        
        if (!dao.requisicaoEmRecoleta(codFilial, codRequisicao)){
            requisicaoValida.put(String.format("A requisição \"%s\" não contém exames com situação em Recoleta.", 
                    codRequisicao) , Boolean.FALSE);
            return requisicaoValida;
        }
        
        if (!dao.verificaRastreioLote(codFilial, codRequisicao, codLabExterno)) {
            requisicaoValida.put(String.format("A requisição \"%s\" não possui exames com pendências para impressão de etiquetas.", 
                    codRequisicao), Boolean.FALSE);
            return requisicaoValida;
        }
        
        requisicaoValida.put("Em Recoleta", Boolean.TRUE);
        return requisicaoValida;
    }
    
    public ArrayList<Registro> buscaDadosRequisicao(String codFilial, String codRequisicao) {
        return dao.buscaDadosRequisicao(codFilial, codRequisicao);
    }
    
    public ArrayList<Registro> getExamesRequisicao(String codFilial, String codRequisicao, String codigoLabExterno) {
        return dao.getExamesRequisicao(codFilial, codRequisicao, codigoLabExterno);
    }
    
    public String getNumeroAtendimento(String codFilial, String codRequisicao, String codigoLabExterno, String numLote) {
        return dao.getNumeroAtendimento(codFilial, codRequisicao, codigoLabExterno, numLote);
    }

    public String getExameDB(String codFilial, String codExame, String codigoLabExterno, String matExame) {
        return dao.getExameDB(codFilial, codExame, codigoLabExterno, matExame);
    }
    
    public String getEtiquetaRecoleta(String codFilial, String codRequisicao, String codigoLabExterno, String numLote) {
        return dao.getEtiquetaRecoleta(codFilial, codRequisicao, codigoLabExterno, numLote);
    }

    public ArrayList<String> getRastreioLote(String codFilial, String codRequisicao, String codigoLabExterno, String numLote) {
        return dao.getRastreioLote(codFilial, codRequisicao, codigoLabExterno, numLote);
    }
    
    /**
     * Fetches the stored recollection label for the record's filial, requisition and lab, passing
     * lex_codigo as the lot number. Returns false without printing when the text has no
     * etiquetaReenvio tag; otherwise everything from that tag to the end is printed and true is
     * returned.
     */
    public boolean validaReimpressaoEtiqueta(Registro requisicao) {
        StringBuilder impressao = new StringBuilder();
        String etiquetaReenvio = getEtiquetaRecoleta(
                requisicao.getString("fil_codigo"), 
                requisicao.getString("req_codigo"), 
                requisicao.getString("lae_codigo"), 
                requisicao.getString("lex_codigo"));
        
        int index = etiquetaReenvio.indexOf("<etiquetaReenvio>");
        
        if(index == -1){
            return false;
        }else{
            etiquetaReenvio = etiquetaReenvio.substring(index);
        }

        impressao.append(etiquetaReenvio);
        imprimirAmostra(impressao);
        
        return true;
    }
    
    /**
     * Sends all given exam records in one request and prints the returned labels. Patient name,
     * support number, attendance number and date are overwritten on each pass, so the values from
     * the last record reach the XML. Any exception, including a failed lookup or send, is caught
     * here and shown as a warning instead of reaching the caller.
     */
    public void imprimirEtiquetasDB(LaboratorioExterno lab, List<Registro> exames) {
        String numAtendimentoDB = "";
        String codigoExameDB = "";

        ArrayList<String> examesParaEnviar = new ArrayList<>();
        
        this.codigoDB = StringUtil.getValor(lab.configuracao, "codigo");
        this.senhaDB = StringUtil.getValor(lab.configuracao, "senha");
        this.enderecoWS = StringUtil.getValor(lab.configuracao, "enderecoWebService");
        
        WsrvProtocoloDBSyncProxy proxy = new WsrvProtocoloDBSyncProxy(this.enderecoWS);
        Ct_EnviaAmostrasProcedimentosPendentesRequest_v2 request = new Ct_EnviaAmostrasProcedimentosPendentesRequest_v2();
        Ct_ProcedimentoMPP_v2[] listaProcedimento = new Ct_ProcedimentoMPP_v2[exames.size()];
        Ct_PedidoMPP_v2 amostrasPendentes = new Ct_PedidoMPP_v2();
        
        request.setCodigoApoiado(this.codigoDB);
        request.setCodigoSenhaIntegracao(this.senhaDB);
        
        try {
            int j = 0;
            String nomePaciente = "";
            String numeroApoiado = "";
            String dataHora = "";
            List<ExameEnviaAmostra> examesEnviaAmostra = new ArrayList<ExameEnviaAmostra>();
            
            for (Registro exa : exames) {
                
                codigoExameDB = getExameDB(
                        exa.getString("fil_codigo"),
                        exa.getString("exa_codigo"),
                        exa.getString("lae_codigo"),
                        exa.getString("mco_codigo"));
                
                numAtendimentoDB = getNumeroAtendimento(
                        exa.getString("fil_codigo"),
                        exa.getString("req_codigo"),
                        exa.getString("lae_codigo"),
                        exa.getString("lex_codigo"));

                // posição 0: sequência do exame; posição 1: status
                examesParaEnviar = getRastreioLote(
                        exa.getString("fil_codigo"),
                        exa.getString("req_codigo"),
                        exa.getString("lae_codigo"),
                        exa.getString("lex_codigo"));
                
                nomePaciente = exa.getString("pac_nome");
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                // The order date is today's date as yyyy-MM-dd, not a value from the record.
                dataHora = LocalDate.now().format(formatter);

                // The support number is the filial and requisition codes joined by getCodigo.
                numeroApoiado = getCodigo(exa.getString("fil_codigo"),exa.getString("req_codigo"));
                
                ExameEnviaAmostra amostra = new ExameEnviaAmostra();
                // Only the cd_db entry of the lab's exam mapping is sent as the exam code.
                amostra.setCodigoExameDB(StringUtil.getValor(codigoExameDB,"cd_db"));
                // getRastreioLote must return at least two entries; a shorter list throws
                // IndexOutOfBoundsException, which the catch below turns into a warning, and
                // nothing is sent.
                amostra.setSequenciaExameDB(examesParaEnviar.get(0));
                amostra.setStatus(examesParaEnviar.get(1));
                examesEnviaAmostra.add(amostra);
                
                j++;
            }
            
            amostrasPendentes.setListaProcedimentoMPP(listaProcedimento);
            
            request.setAmostras(amostrasPendentes);
            
            String xml = GeradorXmlAmostraPendentes.geraXmlEnviaAmostrasProcedimentosPendentes(lab.configuracao, nomePaciente, numeroApoiado, numAtendimentoDB, dataHora, examesEnviaAmostra);
            DBComunicacao comunicacao = new DBComunicacao(lab.configuracao);
            String retorno = comunicacao.enviaAmostraProcedimentosPendentes(xml);
            // The response is processed only when it contains at least one Amostras element;
            // otherwise the call ends with no print and no message.
            String[] valores = StringUtil.getValores(retorno, DBCamposRetornoAmostraProcedimentos.TAG_AMOSTRAS.getTag());
            
            if(valores != null && valores.length > 0){
                processaRetornoWS(retorno, exames);
            }
            
        } catch (Exception e) {
            // An unresolved host is reported with a connection hint; any other failure shows its
            // own message.
            if (e.getMessage().contains("java.net.UnknownHostException")){
               Funcoes.mensagem(ImprimirEtiquetasRecoleta, "Não foi possível obter a comunicação com Webservice do Diagnóstico Brasil. (Verifique sua conexão com a internet)", Funcoes.MENSAGEM_AVISO);
            }else{
                Funcoes.mensagem(ImprimirEtiquetasRecoleta, e.getMessage(), Funcoes.MENSAGEM_AVISO);
            }
        }
    }    

    /**
     * Walks every Amostras block and, within it, every ct_AmostraEtiqueta_v2 entry, appending each
     * EtiquetaAmostra to one print buffer per block. An SQLException from the DAO propagates to
     * imprimirEtiquetasDB, where it is shown as a warning.
     */
    private void processaRetornoWS(String retorno, List<Registro> requisicoes) throws SQLException {
        String codigoExmApoio;
        String[] pedidosAmostras = StringUtil.getValores(retorno, DBCamposRetornoAmostraProcedimentos.TAG_AMOSTRAS.getTag());
        
        for (String registro : pedidosAmostras) {
            String[] amostras = StringUtil.getValores(registro, DBCamposRetornoAmostraProcedimentos.TAG_CT_AMOSTRA_ETIQUETA_V2.getTag());
            
            if(amostras != null){
                StringBuilder impressao = new StringBuilder();
                for (String amostra : amostras) {
                    String etiquetaDB = StringUtil.getValor(amostra, DBCamposRetornoAmostraProcedimentos.TAG_ETIQUETA_AMOSTRA.getTag());
                    impressao.append(etiquetaDB);
                    
                    codigoExmApoio = StringUtil.getValor(amostra, DBCamposRetornoAmostraProcedimentos.TAG_NUMERO_AMOSTRA.getTag());
                    // Only entries with a sample number are recorded: Conexao.arquivaSQL runs
                    // first, then the label is stored against every requisition record passed in,
                    // so one entry updates all of them.
                    if(!codigoExmApoio.isEmpty()){
                        Conexao.arquivaSQL();
                        for (Registro req : requisicoes) {
                            dao.processaRetornoWS(req, etiquetaDB);
                        }
                    }
                }
                
                // Printing happens once per Amostras block after all its labels are appended, so
                // several labels in a block go out as one job.
                imprimirAmostra(impressao);
            }
        }
    }
    
    /**
     * Text that Funcoes.textoVazio deems empty prints nothing. The printer name comes from the
     * local parameter impressoraWebServiceDb, is matched through
     * Impressao.comparaNomeImpressoraReduzido, and the label text is sent directly to it.
     */
    private void imprimirAmostra(StringBuilder impressao){
        if (!Funcoes.textoVazio(impressao.toString())) {
            String impressora = ParametrosLocais.getParametro("impressoraWebServiceDb");
            ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), false);
            termica.imprimirDireto(impressao.toString());
        }  
    }
    
    /**
     * Joins filial and requisition codes, filial first, each passed through Funcoes.preencheZero
     * with the tube digit counts from ParametrosGerais.
     */
    private String getCodigo(String filial, String id) {
        return String.format("%s%s"
                , Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial())
                , Funcoes.preencheZero(id, ParametrosGerais.getDigitosTuboRequisicao()));
    }
}
