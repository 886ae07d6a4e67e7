/*
 * Holds one reminder: a date, a title and a numeric code fixed at construction, plus a lembrado
 * flag that starts false.
 */
package evtevex.laboratorio;

import java.util.Date;

class HorarioLembrete 
{
    private Date data;
    private String titulo;
    /**
     * The only mutable field; it changes only through setLembrado.
     */
    private boolean lembrado = false;
    private int codigo;  

    public HorarioLembrete(Date data, String titulo, int codigo) 
    {
        this.data = data;
        this.titulo = titulo;
        this.codigo = codigo;
    }
    
    public int getcodigo()
    {
     return codigo;
    }

    public Date getData() 
    {
        return data;
    }

    public String getTitulo() 
    {
        return titulo;
    }

    public boolean isLembrado() 
    {
        return lembrado;
    }

    public void setLembrado(boolean lembrado) 
    {
        this.lembrado = lembrado;
    }

}
