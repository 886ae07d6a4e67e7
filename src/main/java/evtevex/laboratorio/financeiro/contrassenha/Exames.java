/*
 * Holds the exams of one request as an ordered list of ExameRequisicaoVO. getExame(i) casts back
 * from the raw list and throws for any index outside 0 to getExamesCount() - 1.
 */
package evtevex.laboratorio.financeiro.contrassenha;

import evtevex.model.vo.recepcao.ExameRequisicaoVO;

import java.util.ArrayList;

public class Exames
{
    ArrayList exames = new ArrayList();
    public Exames()
    {
        
    }
    
    public void addExame(ExameRequisicaoVO e)
    {
         exames.add(e);
        
    }
    public int getExamesCount()
    {
        return exames.size();
    }
    public ExameRequisicaoVO getExame(int i)
    {
        return (ExameRequisicaoVO) exames.get(i);
    }
}
