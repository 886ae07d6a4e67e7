/*
 * Maps each message type to the one-letter id that follows mt in every frame, both when BaseEnvio
 * writes it and when BaseRecebimento reads it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens;

public enum Tipos
{
    INITIALIZATION("I"),
    TOKEN_TRANSFER("S"),
    WORK_ORDER("Y"),
    WORK_ORDER_VALIDATION("E"),
    RESULT("R"),
    RESULT_VALIDATION("Z"),
    QUERY("Q"),
    NO_ORDER("N");

    private String id;

    private Tipos(String id)
    {
        this.id = id;
    }
    
    public String getId()
    {
        return id;
    }
    
    /**
     * Returns null for an unknown or null id.
     */
    public static Tipos getTipoById(String id)
    {
        for(Tipos tipo : Tipos.values())
        {
            if(tipo.id.equals(id))
            {
                return tipo;
            }
        }
        return null;
    }
}
