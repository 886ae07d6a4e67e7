/*
 * Runs the checks that decide which of a print request's exams go to an external lab, delegating
 * every query to one ImpressaoExameDao and turning each SQLException into ImpressaoException. The
 * filter methods return the exams the DAO finds configured, whether by lab, by existing batch, or
 * by default protocol. The pesquisar methods turn a protocol code read from the database into a
 * Protocolo. examesEnviadosEmAlgumLote first asks agrupaMultiguias whether requisitions are
 * grouped, and then checks each exam against the matching requisition codes.
 */
package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ValidadorExameLabExterno {
    
    /**
     * One DAO per validator instance; every method here reuses it.
     */
    private final ImpressaoExameDao dao = new ImpressaoExameDao();
    
    public List<ExameRequisicaoVO> filtrar(ImpressaoVO dados, LabExternoBean labExterno, boolean agruparGuiasInterface,
            Statement st, String filialPadrao, boolean isColetaWeb) throws ImpressaoException {
        
        List<ExameRequisicaoVO> configurados = null;
        try {
            configurados = dao.buscarExamesConfigurados(dados, labExterno, st, agruparGuiasInterface, filialPadrao, isColetaWeb);
        } catch (SQLException e){
            throw new ImpressaoException(e);
        }            
        
        return configurados;
    }
    
    public List<ExameRequisicaoVO> filtrarExamesComLote(ImpressaoVO dados, LabExternoBean labExterno, Statement st, boolean agruparGuiasInterface, boolean isColetaWeb)throws ImpressaoException{
        List<ExameRequisicaoVO> configurados = null;
        try {
            configurados = dao.buscarExamesComLoteCriado(dados, labExterno, st, agruparGuiasInterface, isColetaWeb);
        } catch (SQLException e) {
            throw new ImpressaoException(e);
        }
        return configurados;
    }
    
    public List<ExameRequisicaoVO> filtrarPadrao(ImpressaoVO dados, Protocolo protocolo,
            Statement st, boolean agruparGuiasInterface, boolean isColetaWeb) throws ImpressaoException {
        
        List<ExameRequisicaoVO> configurados = null;
        // Without exams the DAO is not queried and null, not an empty list, is returned.
        if (dados.possuiExames()){
            try {
                configurados = dao.buscarExamesConfiguradosPadrao(dados, protocolo, st, agruparGuiasInterface, isColetaWeb);
            } catch (SQLException e) {
                throw new ImpressaoException("Erro ao buscar exames configurados\n" + e.getMessage(), e);
            }
        }        
        
        return configurados;
    }
    
    public Protocolo pesquisarProtocoloLabExternoPadraoPorExame(ExameRequisicaoVO exameVO, Statement st) throws ImpressaoException{
        
        Protocolo protocolo = null;
        
        try {
            String resultado = dao.pesquisarProtocoloLabExternoPadraoPorExame(exameVO, st);
            // A database value that Funcoes.textoVazio treats as empty yields a null protocol
            // instead of a Protocolo.getProtocolo lookup.
            protocolo = !Funcoes.textoVazio(resultado) ? Protocolo.getProtocolo(resultado) : null;
        } catch (SQLException e) {
            throw new ImpressaoException("Erro ao buscar protocolo do Laboratorio externo\n" + e.getMessage(), e);
        }
        
        return protocolo;
        
    }
    
    public Protocolo pesquisarProtocoloLabExternoPorLoteEnviado(ExameRequisicaoVO exameVO, Statement st) throws ImpressaoException{
        
        Protocolo protocolo = null;
        
        try {
            String resultado = dao.pesquisarProtocoloLabExternoPorLoteEnviado(exameVO, st);
            // Same empty-to-null rule as the default-protocol lookup, but the code comes from the
            // batch the exam was sent in.
            protocolo = !Funcoes.textoVazio(resultado) ? Protocolo.getProtocolo(resultado) : null;
        } catch (SQLException e){
            throw new ImpressaoException("Erro ao buscar protocolo do Laboratorio externo\n" + e.getMessage(), e);
        }
        
        return protocolo;
        
    }
    
    /**
     * Returns true only when every exam in the working list is found in some batch; an empty exam
     * list also returns true. Every exam is queried, even after one returns false.
     */
    public Boolean examesEnviadosEmAlgumLote(ImpressaoVO dados, Protocolo protocolo) throws ImpressaoException {
        try {            
            // Called inside the try, but its ImpressaoException is not a SQLException, so it
            // passes through the catch unchanged.
            boolean deveAgruparMultiguias = agrupaMultiguias(dados, protocolo);
            StringBuilder codRequisicoes = new StringBuilder();
            
            if (deveAgruparMultiguias){
                codRequisicoes.append("'");
                // Builds a quoted, comma-separated code list. For requisitions "10" and "11" the
                // loop gives '10','11',' and the replace trims the last two characters to
                // '10','11'. This expects at least one requisition code, since the trim needs
                // them.
                dados.getRequisicoes().forEach(req -> codRequisicoes.append(req).append("','"));
                // remove o "',"' final deixado pelo último separador
                codRequisicoes.replace(codRequisicoes.length()-2, codRequisicoes.length(), "");               

            } else {
                // Without grouping only the main requisition is matched, for example '123'.
                codRequisicoes.append("'").append(dados.requisicaoPrincipal).append("'");
            }

            List<Boolean> enviados = new ArrayList<>();
            for (ExameRequisicaoVO exame : dados.getListaExameRequisicaoVO()){
                // The branch and the quoted requisition list are sent with each exam, so the DAO
                // checks that exam against the chosen requisitions.
                enviados.add(dao.exameJaEnviadoEmAlgumLote(exame, dados.filial, codRequisicoes.toString()));
            }

            return !enviados.contains(false);
            
        } catch (SQLException e){
            throw new ImpressaoException(e);
        }
    }
    
    /**
     * Thin wrapper: the grouping decision comes from the DAO, and only the exception type is
     * converted.
     */
    public Boolean agrupaMultiguias(ImpressaoVO dados, Protocolo protocolo) throws ImpressaoException{
        try {
            return dao.deveAgruparMultiguias(dados, protocolo);
        } catch (SQLException e){
            throw new ImpressaoException(e);
        }
    }    
    
}
