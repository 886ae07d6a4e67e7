/*
 * Holds an exam name, a tube and a curve flag, with getters but no setters; the two-argument
 * constructor leaves the curve flag false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au480;

public class ExameCurva
{

    private String nome;
    private String tubo;
    private boolean curva=false;
    
    public ExameCurva(String nome, String tubo)
    {
        this.nome = nome;
        this.tubo = tubo;
    }
    
    public ExameCurva(String nome, String tubo, boolean curva)
    {
        this.nome = nome;
        this.tubo = tubo;
        this.curva = curva;
    }
    
    public String getNome() { return nome; }
    public String getTubo() { return tubo; }
    public boolean isCurva() { return curva; }
        
    /**
     * The text form is the name alone.
     */
    @Override
    public String toString()
    {
        return nome;
    }
    
}
