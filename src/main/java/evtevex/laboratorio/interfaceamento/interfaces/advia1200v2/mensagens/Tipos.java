/*
 * Message type codes: the single letter that follows the frame number in each frame. getTipoById
 * returns the matching constant, or null when no code matches, including for null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

/**
 * Tipo de mensagem
 *
 */
public enum Tipos
{
    TEST_REQUEST("Q"),
    MEASUREMENT_DATA("R"),
    TEST_SELECTION("O");
    
    private String id;

    private Tipos(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
    
    public static Tipos getTipoById(String id)
    {
        for (Tipos tipo : Tipos.values()) {
            if (tipo.getId().equals(id)) {
                return tipo;
            }
        }
        
        return null;
    }
}
