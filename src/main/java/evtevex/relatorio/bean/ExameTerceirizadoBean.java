/*
 * Carries four String properties, filialCodigo, exameCodigo, materialColetado and metodologia,
 * through plain getters and setters with no checks or conversion. Each field is null until its
 * setter is called.
 */
package evtevex.relatorio.bean;

public class ExameTerceirizadoBean
{

    private String filialCodigo;
    private String exameCodigo;
    private String materialColetado;
    private String metodologia;

    public String getFilialCodigo()
    {
	return filialCodigo;
    }

    public void setFilialCodigo(String filialCodigo)
    {
	this.filialCodigo = filialCodigo;
    }

    public String getExameCodigo()
    {
	return exameCodigo;
    }

    public void setExameCodigo(String exameCodigo)
    {
	this.exameCodigo = exameCodigo;
    }

    public String getMaterialColetado()
    {
	return materialColetado;
    }

    public void setMaterialColetado(String materialColetado)
    {
	this.materialColetado = materialColetado;
    }

    public String getMetodologia()
    {
	return metodologia;
    }

    public void setMetodologia(String metodologia)
    {
	this.metodologia = metodologia;
    }
}
