/*
 * Groups a RequisicaoVO, a ConvenioVO and a PacienteVO into one holder with plain getters and
 * setters. Each field is null until its setter is called, and no checks are made on what is
 * stored, so callers must set all three before reading them.
 */
package evtevex.laboratorio.financeiro.contrassenha;

import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

public class RequisicaoContrassenhaVO 
{
    private RequisicaoVO requisicaoVO;
    private ConvenioVO convenioVO;
    private PacienteVO pacienteVO;
    
    public RequisicaoContrassenhaVO()
    {
    }
    
    public RequisicaoVO getRequisicaoVO()
    {
        return this.requisicaoVO;
    }
    
    public void setRequisicaoVO(RequisicaoVO val)
    {
        this.requisicaoVO = val;
    }
    
    public ConvenioVO getConvenioVO()
    {
        return this.convenioVO;
    }
    
    public void setConvenioVO(ConvenioVO val)
    {
        this.convenioVO = val;
    }
    
    public PacienteVO getPacienteVO()
    {
        return this.pacienteVO;
    }
    
    public void setPacienteVO(PacienteVO val)
    {
        this.pacienteVO = val;
    }
}
