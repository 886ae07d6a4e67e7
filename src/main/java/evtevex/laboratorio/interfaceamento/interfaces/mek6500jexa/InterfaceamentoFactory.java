/*
 * Creates the Mek6500JExa interface for a parent frame and supplies its display name, help page
 * path, communication type and a sample request text built from fixed test values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek6500jexa;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory
implements AbstractInterfaceamentoFactory
{
  @Override
  public AbstractInterfaceamento getInterfaceamento( JFrame parent )
  {
    return new Mek6500JExa( parent );
  }

  @Override
  public String getNomeInterfaceamento()
  {
    return "Mek - 6500J";
  }

  @Override
  public String getEnvioRequisicao()
  {
    // Fixed sample values; joined with the configured digit counts they form a tube code that
    // InterfaceListener.parseRecord splits back into fil, req and rec.
    String fil_codigo = "01";
    String req_codigo = "23456789";
    String rec_codigo = "10";
    String pac_nome = "Paciente Thread Teste";
    String pac_idade = "25";
    String pac_sexo = "M";
    StringBuilder requisicao = new StringBuilder();
    int max_patient_name_chars = 30;
    String short_name = StringUtil.removerAcentos( pac_nome );
    // The name from StringUtil.removerAcentos is cut to its first 30 characters when longer.
    if ( short_name.length() > max_patient_name_chars )
      short_name = 
        short_name.substring( 0, max_patient_name_chars );
    // Each code goes through Funcoes.preencheZero with its configured digit count before being
    // appended, so the joined code follows the same ParametrosGerais digit counts.
    fil_codigo = 
      Funcoes.preencheZero( fil_codigo, 
                            ParametrosGerais.getDigitosTuboFilial() );
    StringBuilder codigo = 
      new StringBuilder( fil_codigo );
    req_codigo = 
        Funcoes.preencheZero( req_codigo, 
                              ParametrosGerais.getDigitosTuboRequisicao() );
    codigo.append( req_codigo );
    rec_codigo = 
        Funcoes.preencheZero( rec_codigo, 
                              ParametrosGerais.getDigitosTuboTubo() );
    codigo.append( rec_codigo );
    // The request is a header, one order record and a footer from ABXStandard; the joined code is
    // passed twice and "<EXAME>" stays as literal text.
    requisicao.append( ABXStandard.getDefaultHeaderRecord() );
    requisicao.append( ABXStandard.getDefaultOrderRecord( codigo.toString(), 
                                                          short_name, "", 
                                                          pac_idade, pac_sexo, 
                                                          "<EXAME>", 
                                                          codigo.toString() ) );
    requisicao.append( ABXStandard.getDefaultFooterRecord() );
    return requisicao.toString();
  }

  @Override
  public String getRetornoRequisicao()
  {
    return "";
  }

  @Override
  public String getSerialInfo()
  {
    // Resource path of the HTML help page for this interface.
    return "/evtevex/laboratorio/interfaceamento/ajuda/mek6500J.html";
  }

  @Override
  public int getTipoComunicacao()
  {
    return 0;
  }
}
