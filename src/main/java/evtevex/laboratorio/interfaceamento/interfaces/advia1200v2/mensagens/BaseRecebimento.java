package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

/**
 * Base para montagem das mensagens de recebimento dos exames
 *
 */
public class BaseRecebimento
{
    private Tipos tipo;
    private int frameNumber;
    private String data;
    private boolean finalFrame = false;
    
    public BaseRecebimento(String mensagem)
    {
        this.frameNumber = Integer.parseInt(mensagem.substring(1, 2));
        this.tipo = Tipos.getTipoById(mensagem.substring(2, 3));
        this.data = mensagem.substring(3, mensagem.length() - 5);
        
        if (mensagem.charAt(mensagem.length() - 5) == '\u0003') {
            this.finalFrame = true;
        }
    }
    
    public boolean isChecksumValido()
    {
        // O checksum não é verificado
        return true;
    }
    
    public boolean isFinalFrame()
    {
        return this.finalFrame;
    }

    public Tipos getTipo()
    {
        return tipo;
    }

    public int getFrameNumber()
    {
        return frameNumber;
    }

    public String getData()
    {
        return data;
    }
}
