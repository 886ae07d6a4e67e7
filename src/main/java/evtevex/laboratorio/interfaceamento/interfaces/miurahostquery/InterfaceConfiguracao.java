/*
 * Configuration for a host-query interface that adds four patient-type descriptions to the base
 * configuration's variables. `getXmlVariaveis` appends one `variavel` element per description to
 * the parent's XML, `setXmlVariaveis` reads them back by name before passing the whole XML to the
 * parent, and `getNomeVariavel` gives each its label. The same four key strings tie these three
 * methods together.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miurahostquery;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
  /**
   * These default descriptions are written out until `setXmlVariaveis` replaces them.
   */
  private String tipoPacienteHomem = "Male";
  private String tipoPacienteMulher = "Female";
  private String tipoPacienteRecemNascido = "new born";
  private String tipoPacienteOutros = "etc";

  /**
   * These keys are written as each element's "nome" and matched case-insensitively on read and in
   * `getNomeVariavel`.
   */
  private String TIPO_PACIENTE_HOMEM = "tipoPacienteHomem";
  private String TIPO_PACIENTE_MULHER = "tipoPacienteMulher";
  private String TIPO_PACIENTE_RECEM_NASCIDO = "tipoPacienteRecemNascido";
  private String TIPO_PACIENTE_OUTROS = "tipoPacienteOutros";

  @Override
  public String getXmlVariaveis() {
    // The parent's variables come first; the four elements below are appended after them as plain
    // text.
    String xmlSuper = super.getXmlVariaveis();

    try {
      XMLStringBuilder xml = new XMLStringBuilder();

      xml.abrir("variavel");
      xml.escrever("nome", TIPO_PACIENTE_HOMEM);
      xml.escrever("valor", getTipoPacienteHomem());
      xml.escrever("tipo", EDIT);
      xml.fechar("variavel");

      xml.abrir("variavel");
      xml.escrever("nome", TIPO_PACIENTE_MULHER);
      xml.escrever("valor", getTipoPacienteMulher());
      xml.escrever("tipo", EDIT);
      xml.fechar("variavel");

      xml.abrir("variavel");
      xml.escrever("nome", TIPO_PACIENTE_RECEM_NASCIDO);
      xml.escrever("valor", getTipoPacienteRecemNascido());
      xml.escrever("tipo", EDIT);
      xml.fechar("variavel");

      xml.abrir("variavel");
      xml.escrever("nome", TIPO_PACIENTE_OUTROS);
      xml.escrever("valor", getTipoPacienteOutros());
      xml.escrever("tipo", EDIT);
      xml.fechar("variavel");

      return xmlSuper + xml.getXML();
    } catch ( XMLStringBuilderException e ) {
      e.printStackTrace();
    }

    return xmlSuper;

  }

  @Override
  public void setXmlVariaveis( String xml ) {

    String[] variaveis = StringUtil.getValores(xml, "variavel");

    // Elements whose name matches none of the four keys are skipped here and left for the parent
    // to handle.
    for ( String variavel : variaveis ) {
      String nome = StringUtil.getValor(variavel, "nome");
      StringUtil.getValor(variavel, "valor");

      if ( nome.equalsIgnoreCase(TIPO_PACIENTE_HOMEM) ) {
        this.setTipoPacienteHomem(StringUtil.getValor(variavel, "valor"));

      } else if ( nome.equalsIgnoreCase(TIPO_PACIENTE_MULHER) ) {
        this.setTipoPacienteMulher(StringUtil.getValor(variavel, "valor"));

      } else if ( nome.equalsIgnoreCase(TIPO_PACIENTE_RECEM_NASCIDO) ) {
        this.setTipoPacienteRecemNascido(StringUtil.getValor(variavel, "valor"));

      } else if ( nome.equalsIgnoreCase(TIPO_PACIENTE_OUTROS) ) {
        this.setTipoPacienteOutros(StringUtil.getValor(variavel, "valor"));

      }

    }

    // The full XML, including the four elements already consumed, is handed to the parent so it
    // can read its own variables.
    super.setXmlVariaveis(xml);
  }

  @Override
  public String getNomeVariavel( String variavel ) {

    // Unknown names fall through to the parent's label lookup.
    if ( variavel.equalsIgnoreCase(TIPO_PACIENTE_HOMEM) ) {
      return "Descrição do tipo paciente homem";

    } else if ( variavel.equalsIgnoreCase(TIPO_PACIENTE_MULHER) ) {
      return "Descrição do tipo paciente mulher";

    } else if ( variavel.equalsIgnoreCase(TIPO_PACIENTE_RECEM_NASCIDO) ) {
      return "Descrição do tipo paciente recém nascido";

    } else if ( variavel.equalsIgnoreCase(TIPO_PACIENTE_OUTROS) ) {
      return "Descrição do tipo paciente outros";

    }

    return super.getNomeVariavel(variavel);
  }

  public String getTipoPacienteHomem() {
    return tipoPacienteHomem;
  }

  public void setTipoPacienteHomem( String tipoPacienteHomem ) {
    this.tipoPacienteHomem = tipoPacienteHomem;
  }

  public String getTipoPacienteMulher() {
    return tipoPacienteMulher;
  }

  public void setTipoPacienteMulher( String tipoPacienteMulher ) {
    this.tipoPacienteMulher = tipoPacienteMulher;
  }

  public String getTipoPacienteRecemNascido() {
    return tipoPacienteRecemNascido;
  }

  public void setTipoPacienteRecemNascido( String tipoPacienteRecemNascido ) {
    this.tipoPacienteRecemNascido = tipoPacienteRecemNascido;
  }

  public String getTipoPacienteOutros() {
    return tipoPacienteOutros;
  }

  public void setTipoPacienteOutros( String tipoPacientesOutros ) {
    this.tipoPacienteOutros = tipoPacientesOutros;
  }

}
