package evtevex.laboratorio.util.importador.imagem;

import javax.swing.ImageIcon;

/**
 * Todo protocolo deve gerar uma classe de configuração que estende esta classe
 * 
 * 
 */
public abstract class AbstractImportadorImagem {

    /**
     * Cada classe concreta é responsável por localizar as imagens do código
     * informado e permitir a seleção de uma delas
     * 
     * @param codigoImagem
     *            Código da imagem a ser pesquisado.
     * @return A imagem selecionada, ou null se nenhuma foi selecionada
     */
    public abstract ImageIcon selecionarImagem(String codigoImagem);

    /**
     * Cada classe concreta é responsável por acessar sua forma de configuração
     * 
     * @return TRUE se a configuração foi confirmada, FALSE caso contrário
     */
    public abstract boolean configurar();

    /**
     * Receives the string produced by getXML of the same class. FabricaImportarImagem stores that
     * string under the configuracao element and passes it back here.
     */
    public abstract void setXML(String xml);

    public abstract String getXML();

    /**
     * Must name a protocol that FabricaImportarImagem.novoImportador maps back to this class, or a
     * saved configuration cannot be restored.
     */
    public abstract ProtocoloImportarImagem getProtocolo();
    
    /**
     * DCM4CHE2025 returns null here, so callers must accept null.
     */
    public abstract ImageIcon[] imagensSelecionadas();

}
