/*
 * Gathers one request's codes, patient data and exams, where each exam has child entries carrying
 * alternative codes. getTexto renders the request as one comma-separated line of the export file
 * that InterfaceListener.enviarArquivo writes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RequisicaoArquivo
{
  private String filCodigo;
  private String reqCodigo;
  private String recCodigo;
  private String mcoCodigo;
  private String intCodigo;
  private String pacNome;
  private String pacIdade;
  private String pacSexo;

  private List<ExameRequisicaoArquivo> exames;

  private boolean curva;

  public RequisicaoArquivo(String filCodigo, String reqCodigo, String recCodigo, String mcoCodigo, String intCodigo, String pacNome, String pacIdade, String pacSexo, boolean curva)
  {
    this.filCodigo = filCodigo;
    this.reqCodigo = reqCodigo;
    this.recCodigo = recCodigo;
    this.mcoCodigo = mcoCodigo;
    this.intCodigo = intCodigo;
    this.pacNome = pacNome;
    this.pacIdade = pacIdade;
    this.pacSexo = pacSexo;
    exames = new ArrayList<ExameRequisicaoArquivo>();
    this.curva = curva;
  }

  public void addExame(ExameRequisicaoArquivo exame)
  {
    exames.add(exame);
  }

  /**
   * The fields, in order, are "PAC", the id, the patient name, two blanks, sex, two blanks, "0",
   * the id again, a blank, then the alternative codes. The id joins filial, requisition and tube,
   * each padded with '0' to its configured digit count, giving the total length parse expects
   * back.
   */
  public String getTexto() throws Exception
  {
    List<String> itens = new ArrayList<String>();
    
    String pid = Funcoes.preencheVazio(filCodigo, "0", ParametrosGerais.getDigitosTuboFilial(), 1);
    pid += Funcoes.preencheVazio(reqCodigo, "0", ParametrosGerais.getDigitosTuboRequisicao(), Funcoes.ESQUERDA);
    pid += Funcoes.preencheVazio(recCodigo, "0", ParametrosGerais.getDigitosTuboTubo(), Funcoes.ESQUERDA);
    String sexo = "";
    // Sex is empty when pacSexo is null, "M" only for exactly "M", and "F" for any other value, so
    // "m" becomes "F".
    if(pacSexo != null)
      sexo = pacSexo.equals("M") ? "M" : "F";
    itens.add("PAC");
    itens.add(pid);
    itens.add(pacNome);
    itens.add("");
    itens.add("");
    itens.add(sexo);
    itens.add("");
    itens.add("");
    itens.add("0");
    itens.add(pid);
    itens.add("");
    // The set removes codes repeated across exams, so two exams sharing a child code produce one
    // field. HashSet order is unspecified, so the order of codes in the line may vary.
    Set<String> examesAlterUnico = new HashSet<String>();
    for(ExameRequisicaoArquivo exame: exames)
    {
      for(ExameRequisicaoFilhoArquivo exameFilho: exame.getExamesFilhos())
      {
          examesAlterUnico.add(exameFilho.getCodigoAlternativo());          
      }
    }
    
    itens.addAll(examesAlterUnico);
    
    return StringUtil.implode(itens, ",");
    
  }

  // Getters
  public String getFilCodigo()
  {
    return filCodigo;
  }

  public String getReqCodigo()
  {
    return reqCodigo;
  }

  public String getRecCodigo()
  {
    return recCodigo;
  }

  public String getMcoCodigo()
  {
    return mcoCodigo;
  }

  public String getIntCodigo()
  {
    return intCodigo;
  }

  public String getPacNome()
  {
    return pacNome;
  }

  public String getPacIdade()
  {
    return pacIdade;
  }

  public String getPacSexo()
  {
    return pacSexo;
  }

  /**
   * Returns the internal list itself, so InterfaceListener's size checks see exams added through
   * addExame.
   */
  public List<ExameRequisicaoArquivo> getExames()
  {
    return exames;
  }
}
