/*
 * Decides whether a São Marcos external lab batch may be sent, and keeps exam and batch records in
 * step, mostly by passing each call straight to a single shared DAO. Only haExamesParaEnviarSM
 * adds logic: it reads the lab's stored configuration text and trusts the DAO's "haexame" flag
 * only when both sending options are switched on. atualizarCodigoApoiadoExameRequisicao walks the
 * loaded requisitions, picks those linked to the given exam through the mother-requisition code,
 * and updates the supported-lab code in each of two exam tables where a matching row exists.
 */
package evtevex.laboratorio.util.impressao.exame.externo.saoMarcos;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

public class ImpressaoSaoMarcosService {
    
    
    /**
     * One DAO instance per service, used by every method, so all queries go through the Statement
     * the caller passes in.
     */
    ImpressaoSaoMarcosDao dao = new ImpressaoSaoMarcosDao();
    
    public LaboratorioExterno localizaLabExternoSM(String filial, String[] exames, Statement st) throws SQLException{
        return dao.localizaLabExternoSM(filial, exames, st);
    }
    
    /**
     * Returns false when no record comes back, when lae_configuracao is empty, or when either
     * option is not "true". For example, a configuration with enviarLoteWebService=true but no
     * envioAutomatico entry gives false, even if haexame is true.
     */
    public boolean haExamesParaEnviarSM(String filial, String requisicao, String[] exames, Statement st){
        Registro reg = dao.haExamesParaEnviarSM(filial, requisicao, exames, st);
        
        if (carregouRegistro(reg)) {
            String configuracaoLabExterno = reg.getString("lae_configuracao");
            
            if (!Funcoes.textoVazio(configuracaoLabExterno)) {
                if (isEnvioWS(configuracaoLabExterno) && isEnvioPelaRequisicao(configuracaoLabExterno)) {
                    return reg.getBoolean("haexame");
                }
            }
        }
        
        return false;
    }
    
    private boolean carregouRegistro(Registro reg){
        return reg != null;
    }
    
    /**
     * An empty or missing "envioAutomatico" value gives FALSE; otherwise Boolean.valueOf yields
     * true only for the text "true" in any letter case.
     */
    private Boolean isEnvioPelaRequisicao(String configuracaoLabExterno){
        return !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) : Boolean.FALSE;
    }
    
    /**
     * Same rule as isEnvioPelaRequisicao, applied to the "enviarLoteWebService" key.
     */
    private Boolean isEnvioWS(String configuracaoLabExterno){
        return !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService")) : Boolean.FALSE;
    }
    
    public List<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, Statement st) throws SQLException{
        return dao.verificaExamesComLote(filial, requisicao, exames, materiais, st);
    }
    
    public void atualizarCodigoApoiadoExameRequisicao(Registro regExa, List<Registro> requisicoes, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar) throws Exception{
        
        String tabelaExameRequisicao = "examerequisicao";
        String tabelaExameRequisicaoRecip = "examerequisicaorecipiente";
        
        for (Registro reg : requisicoes){
            // Because && binds tighter than ||, there are two matches: reg shares regExa's
            // non-empty mother code (a sibling), or reg's non-empty mother code equals regExa's
            // own req_codigo (a child).
            if (!Funcoes.textoVazio(regExa.getString("req_codigomae")) && reg.getString("req_codigomae").equalsIgnoreCase(regExa.getString("req_codigomae")) || !Funcoes.textoVazio(reg.getString("req_codigomae")) && reg.getString("req_codigomae").equalsIgnoreCase(regExa.getString("req_codigo"))) {
                // Each table is checked on its own, so a requisition with a row in only one of
                // them is updated only there.
                if (dao.temRegistroExameRequisicao(tabelaExameRequisicao, reg, regExa.getString("exa_codigo"), regExa.getString("mco_codigo"), st)){
                    dao.atualizaCodigoApoiadoExameRequisicao(reg, regExa, tabelaExameRequisicao, st, isColetaWeb, arquivar);
                }
                if (dao.temRegistroExameRequisicao(tabelaExameRequisicaoRecip, reg, regExa.getString("exa_codigo"), regExa.getString("mco_codigo"), st)){
                    dao.atualizaCodigoApoiadoExameRequisicao(reg, regExa, tabelaExameRequisicaoRecip, st, isColetaWeb, arquivar);
                }            
            }
        }
    } 
    
    public void atualizarLoteExterno(List<Registro> requisicoes, String codLabExterno, String filKodigo, String numeroLote, String etq, Statement st) throws SQLException{
        dao.atualizarLoteExterno(requisicoes, codLabExterno, filKodigo, numeroLote, etq, st);
    }
    
    /**
     * Returns whatever getRetornoWS finds for this requisition and external lab code, i.e. the
     * stored web-service reply that marks it as already sent.
     */
    public Registro requisicaoJaEnviada(Registro requisicoes, String codLabExterno, Statement st) throws SQLException{
        return dao.getRetornoWS(requisicoes, codLabExterno, st);
    }

}
