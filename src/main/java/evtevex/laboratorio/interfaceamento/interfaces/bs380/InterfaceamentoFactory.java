package evtevex.laboratorio.interfaceamento.interfaces.bs380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Factory for the BS 380 interface.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    
    /**
     * Metodo que retorna o método de comunicação com o equipamento
     */
    @Override
    public int getTipoComunicacao(){
        return 3;
    }
    
    /**
     * Informação da conexão serial do equipamento
     */
    @Override
    public String getSerialInfo(){
        // Classpath path of the help page shown as serial info.
        return "/evtevex/laboratorio/interfaceamento/interfaces/bs380/ajuda/bs380.html";
    }
    
    /**
     * Envio da requisição do equipamento
     */
    @Override
    public String getEnvioRequisicao(){
        return null;
    }
    
    /**
     * Retorno da requisição do equipamento
     */
    @Override
    public String getRetornoRequisicao(){
        return null;
    }


    /**
     * Definir o nome da interfaceamento
     */
    @Override
    public String getNomeInterfaceamento(){
        return "BS 380";
    }
    
    /**
     * Definir o controlador do interfaceamento
     */
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent){
        // Returns a new BS380 for the given parent frame on every call.
        return new BS380(parent);
    }


}
