/*
 * Holds one patient record read from an import file, built from groups 1, 2 and 3: the group 1
 * patient fields sit directly on this object, a single Grupo2 keeps the request number and its
 * date, and a list of Grupo3 keeps one entry per exam code. A reader fills the patient fields
 * through the setters, calls addGrupo2 to fill the request, and calls addExame once for each exam
 * line. setTipoLogradouro is the one setter that changes its input: it stores the Evtevex code
 * mapped from LogradouroAns.
 */
package evtevex.laboratorio.exportacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Reune as informacoes do paciente que vem no arquivo. Esta classe e composta pelos
 * grupos 1 2 e 3.
 *
 */
public class DadosImportacaoNephrosysV2 {

  /**
   * Group code and file line of the patient record; addGrupo2 and addExame set their own pair on
   * the child objects, so these values are not copied to them.
   */
  private int codigoGrupo;
  private int linha;
  /**
   * Every text field starts as "" so a getter returns empty text, not null, for a field the file
   * never supplied; the setters store whatever they get, null included.
   */
  private String codigoPaciente = "";
  private String prontuarioPaciente = "";
  private String nomePaciente = "";
  private String sexoPaciente = "";
  private String cpfPaciente = "";
  private String dataNacimento = "";
  private String enderecoPaciente = "";
  private String tipoLogradouro = "";
  private String numeroLogradouro = "";
  private String complemento = "";
  private String bairroPaciente = "";
  private String telefonePaciente = "";
  private String cidadePaciente = "";
  private String estadoPaciente = "";
  private String cepPaciente = "";
  private String identidadePaciente = "";
  private String estadoCivilPaciente = "";
  private String grupoSanguineoPaciente = "";
  private String fatorRhPaciente = "";
  /**
   * Created up front so addGrupo2 can fill it without a null check; if setGrupo2 is given null, a
   * later addGrupo2 throws NullPointerException.
   */
  private Grupo2 grupo2 = new Grupo2();
  /**
   * addExame appends to whatever list is held here, so after setExames new exams go into the list
   * passed in.
   */
  private List<Grupo3> exames = new ArrayList<>();

  /**
   * @return the codigoPaciente
   */
  public String getCodigoPaciente() {
    return codigoPaciente;
  }

  /**
   * @param codigoPaciente the codigoPaciente to set
   */
  public void setCodigoPaciente(String codigoPaciente) {
    this.codigoPaciente = codigoPaciente;
  }

  /**
   * @return the complemento
   */
  public String getComplemento() {
    return complemento;
  }

  /**
   * @param complemento the complemento to set
   */
  public void setComplemento(String complemento) {
    this.complemento = complemento;
  }

  /**
   * @return the numeroLogradouro
   */
  public String getNumeroLogradouro() {
    return numeroLogradouro;
  }

  /**
   * @param numeroLogradouro the numeroLogradouro to set
   */
  public void setNumeroLogradouro(String numeroLogradouro) {
    this.numeroLogradouro = numeroLogradouro;
  }

  /**
   * @return the tipoLogradouro
   */
  public String getTipoLogradouro() {
    return tipoLogradouro;
  }

  /**
   * Converte o codigo do endereco de acordo com o ANS para o codigo do Evtevex no banco de dados.
   *
   * @param tipoLogradouro
   */
  public void setTipoLogradouro(String tipoLogradouro) {
    // The stored value is the mapped Evtevex code, not the text passed in. A code with no match in
    // LogradouroAns, including null, leaves this field null rather than "", unlike the other
    // fields.
    this.tipoLogradouro = getTipoLogradouroEvtevex(tipoLogradouro);
  }

  public int getCodigoGrupo() {
    return codigoGrupo;
  }

  public void setCodigoGrupo(int codigoGrupo) {
    this.codigoGrupo = codigoGrupo;
  }

  public int getLinha() {
    return linha;
  }

  public void setLinha(int linha) {
    this.linha = linha;
  }

  public String getProntuarioPaciente() {
    return prontuarioPaciente;
  }

  public void setProntuarioPaciente(String prontuarioPaciente) {
    this.prontuarioPaciente = prontuarioPaciente;
  }

  public String getNomePaciente() {
    return nomePaciente;
  }

  public void setNomePaciente(String nomePaciente) {
    this.nomePaciente = nomePaciente;
  }

  public String getSexoPaciente() {
    return sexoPaciente;
  }

  public void setSexoPaciente(String sexoPaciente) {
    this.sexoPaciente = sexoPaciente;
  }

  public String getCpfPaciente() {
    return cpfPaciente;
  }

  public void setCpfPaciente(String cpfPaciente) {
    this.cpfPaciente = cpfPaciente;
  }

  public String getDataNacimento() {
    return dataNacimento;
  }

  public void setDataNacimento(String dataNacimento) {
    this.dataNacimento = dataNacimento;
  }

  public String getEnderecoPaciente() {
    return enderecoPaciente;
  }

  public void setEnderecoPaciente(String enderecoPaciente) {
    this.enderecoPaciente = enderecoPaciente;
  }

  public String getBairroPaciente() {
    return bairroPaciente;
  }

  public void setBairroPaciente(String bairroPaciente) {
    this.bairroPaciente = bairroPaciente;
  }

  public String getTelefonePaciente() {
    return telefonePaciente;
  }

  public void setTelefonePaciente(String telefonePaciente) {
    this.telefonePaciente = telefonePaciente;
  }

  public String getCidadePaciente() {
    return cidadePaciente;
  }

  public void setCidadePaciente(String cidadePaciente) {
    this.cidadePaciente = cidadePaciente;
  }

  public String getEstadoPaciente() {
    return estadoPaciente;
  }

  public void setEstadoPaciente(String estadoPaciente) {
    this.estadoPaciente = estadoPaciente;
  }

  public String getCepPaciente() {
    return cepPaciente;
  }

  public void setCepPaciente(String cepPaciente) {
    this.cepPaciente = cepPaciente;
  }

  public String getIdentidadePaciente() {
    return identidadePaciente;
  }

  public void setIdentidadePaciente(String identidadePaciente) {
    this.identidadePaciente = identidadePaciente;
  }

  public String getEstadoCivilPaciente() {
    return estadoCivilPaciente;
  }

  public void setEstadoCivilPaciente(String estadoCivilPaciente) {
    this.estadoCivilPaciente = estadoCivilPaciente;
  }

  public String getGrupoSanguineoPaciente() {
    return grupoSanguineoPaciente;
  }

  public void setGrupoSanguineoPaciente(String grupoSanguineoPaciente) {
    this.grupoSanguineoPaciente = grupoSanguineoPaciente;
  }

  public String getFatorRhPaciente() {
    return fatorRhPaciente;
  }

  public void setFatorRhPaciente(String fatorRhPaciente) {
    this.fatorRhPaciente = fatorRhPaciente;
  }

  public Grupo2 getGrupo2() {
    return grupo2;
  }

  public void setGrupo2(Grupo2 grupo2) {
    this.grupo2 = grupo2;
  }

  public List<Grupo3> getExames() {
    return exames;
  }

  public void setExames(List<Grupo3> exames) {
    this.exames = exames;
  }

  // Converte o codigo do endereco de acordo com o ANS para o codigo do Evtevex no banco de dados.
  private String getTipoLogradouroEvtevex(String codigo) {
    // Linear scan over all LogradouroAns constants in declaration order, comparing without regard
    // to letter case; the first match returns its Evtevex code.
    for (LogradouroAns cod : LogradouroAns.values()) {
      if (cod.getCodigo().equalsIgnoreCase(codigo)) {
        return cod.getTipoEvtevex();
      }
    }
    // Reached when no constant matches; a null input lands here too, because
    // equalsIgnoreCase(null) returns false.
    return null;
  }

  /**
   * Builds a new Grupo3 on each call and appends it with no duplicate check, so an exam code read
   * twice gives two entries in call order.
   */
  public void addExame(int codigoGrupo, int linha, String exame) {
    Grupo3 grupo3 = new Grupo3();
    grupo3.setCodigoGrupo(codigoGrupo);
    grupo3.setLinha(linha);
    grupo3.setCodigoExame(exame);
    exames.add(grupo3);
  }

  /**
   * Overwrites the fields of the one existing Grupo2 instead of creating one, so a second call
   * replaces the request number and date set by the first.
   */
  public void addGrupo2(int grupo, int linha, int solicitacao, String dataSolicitacao) {
    grupo2.setCodigoGrupo(grupo);
    grupo2.setLinha(linha);
    grupo2.setSolicitacao(solicitacao);
    grupo2.setDataSolicitacao(dataSolicitacao);
  }

  @Override
  public String toString() {
    // Prints only the group code, line, chart number and name, which is enough to find the record
    // in a log.
    return "DadosImportacaoNefrodata [codigoGrupo=" + codigoGrupo + ", linha=" + linha
            + ", prontuarioPaciente=" + prontuarioPaciente + ", nomePaciente=" + nomePaciente
            + "]";
  }

}
