/*
 * Holds the results of one exam read from the CA-600 while a single order is being parsed.
 * RecordParser creates one per filial, requisição, recipiente and two-character alternativo code,
 * sets these identifying fields on the exam's first result, and adds each measured value to
 * campoEResultado. salvaExame later reads the object back and stores its results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca600;

import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;

import java.util.HashMap;
import java.util.Map;

public class ExameResultadoCA600
{
    private String filial;
    private String requisicao;
    private String recipiente;
    private String alternativo;

    /**
     * There is no setter, so callers add entries to the returned map directly. RecordParser stores
     * keys such as "time" or "inr" with the result text, so a second value for the same key
     * replaces the first.
     */
    private Map<String, Object> campoEResultado = new HashMap<String, Object>();
    private String posicaoRack;
    /**
     * This is the LIS exam found for the result. salvaExame takes the exam name and material code
     * from it, not from codigoExame or codigoMaterial.
     */
    private ExameMaterial exame;

    private String codigoExame;
    /**
     * RecordParser sets this only when a result record carries a non-empty abnormal flag.
     */
    private String flags;
    private String codigoMaterial;

    public String getCodigoMaterial()
    {
        return codigoMaterial;
    }

    public void setCodigoMaterial(String codigoMaterial)
    {
        this.codigoMaterial = codigoMaterial;
    }

    public String getCodigoExame()
    {
        return codigoExame;
    }

    public void setCodigoExame(String codigoExame)
    {
        this.codigoExame = codigoExame;
    }

    public String getFilial()
    {
        return filial;
    }

    public void setFilial(String filial)
    {
        this.filial = filial;
    }

    public String getRequisicao()
    {
        return requisicao;
    }

    public void setRequisicao(String requisicao)
    {
        this.requisicao = requisicao;
    }

    public String getRecipiente()
    {
        return recipiente;
    }

    public void setRecipiente(String recipiente)
    {
        this.recipiente = recipiente;
    }

    public String getAlternativo()
    {
        return alternativo;
    }

    public void setAlternativo(String alternativo)
    {
        this.alternativo = alternativo;
    }

    public Map<String, Object> getCampoEResultado()
    {
        return campoEResultado;
    }

    public String getPosicaoRack()
    {
        return posicaoRack;
    }

    public void setPosicaoRack(String posicaoRack)
    {
        this.posicaoRack = posicaoRack;
    }

    public ExameMaterial getExame()
    {
        return exame;
    }

    public void setExame(ExameMaterial exame)
    {
        this.exame = exame;
    }

    public String getFlags()
    {
        return flags;
    }

    public void setFlags(String flags)
    {
        this.flags = flags;
    }
}
