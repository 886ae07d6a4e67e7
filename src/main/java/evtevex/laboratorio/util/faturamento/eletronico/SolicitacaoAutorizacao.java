package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.dados.DadosExames;

import java.util.ArrayList;

public class SolicitacaoAutorizacao extends TissWS {

	private static final String CARATER_ATENDIMENTO = "1";
	public String padrao = null;
	public String sequencialTransacao = null;
	public String dataRegistroTransacao = null;
	public String horaRegistroTransacao = null;
	public String codigoPrestadorNaOperadora = null;
	public String registroANS = null;
	public String dataSolicitacao = "";
	public String codigoNaOperadora = null;
	public String CNES = null;
	public String nomeContratado = null;
	public String nomeContratadoExecutante = null;
	public String codigoTabela = null;
	public String nomeProfissional = null;
	public String conselhoProfissional = null;
	public String numeroConselhoProfissional = null;
	public String UF = null;
	public String CBOS = null;
	public String numeroGuiaPrestador = null;
	public String numeroGuiaPrincipal = null;
	public String numeroCarteira = null;
	public String nomeBeneficiario = null;
	public String address = null;
	public String login;
	public String senha;
	public String endereco;
	/**
	 * Array usado para envio dos exames
	 */
	public ArrayList<DadosExames> listaExames = new ArrayList<DadosExames>();

	public SolicitacaoAutorizacao() {
	}

	public SolicitacaoAutorizacao(
	String codigoPrestadorNaOperadora,
	String sequencialTransacao,
	String dataRegistroTransacao,
	String horaRegistroTransacao,
	String registroANS,
	String numeroCarteira,
	String nomeBeneficiario,
	String nomeProfissional,
	String conselhoProfissional,
	String numeroConselhoProfissional,
	String uf,
	String cbos,
	String nomeContratado,
	String nomeContratadoExecutante,
	String numeroGuiaPrestador,
	String numeroGuiaPrincipal,
	String padrao,
	String dataSolicitacao,
	String codigoNaOperadora,
	String cnes,
	String codigoTabela,
	ArrayList<DadosExames> listaExames, String login, String senha) {
		setCodigoPrestadorNaOperadora(codigoPrestadorNaOperadora);
		setSequencialTransacao(sequencialTransacao);
		setDataRegistroTransacao(dataRegistroTransacao);
		setHoraRegistroTransacao(horaRegistroTransacao);
		setRegistroANS(registroANS);
		setNumeroCarteira(numeroCarteira);
		setNomeBeneficiario(nomeBeneficiario);
		setNomeProfissional(nomeProfissional);
		setConselhoProfissional(conselhoProfissional);
		setNumeroConselhoProfissional(numeroConselhoProfissional);
		setUF(uf);
		setCBOS(cbos);
		setNomeContratado(nomeContratado);
		setNomeContratadoExecutante(nomeContratadoExecutante);
		setNumeroGuiaPrestador(numeroGuiaPrestador);
		setNumeroGuiaPrincipal(numeroGuiaPrincipal);
		setPadrao(padrao);
		setDataSolicitacao(dataSolicitacao);
		setCodigoNaOperadora(codigoNaOperadora);
		setCNES(cnes);
		setCodigoTabela(codigoTabela);
		setListaExames(listaExames);
		setLogin(login);
		setSenha(senha);
	}

	public Object enviarAutorizacao() throws Exception {
		return null;
	}

	public Object enviarSolicitacao() throws Exception {
		return null;
	}

	/**
	 * @return the endereco
	 */
	public String getEndereco() {
		return endereco;
	}

	/**
	 * @param endereco the endereco to set
	 */
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getSequencialTransacao() {
		return sequencialTransacao;
	}

	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}

	/**
	 * @return the dataRegistroTransacao
	 */
	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}

	/**
	 * @param dataRegistroTransacao the dataRegistroTransacao to set
	 */
	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	/**
	 * @return the horaRegistroTransacao
	 */
	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}

	/**
	 * @param horaRegistroTransacao the horaRegistroTransacao to set
	 */
	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	/**
	 * @return the codigoPrestadorNaOperadora
	 */
	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	/**
	 * @param codigoPrestadorNaOperadora the codigoPrestadorNaOperadora to set
	 */
	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	/**
	 * @return the registroANS
	 */
	public String getRegistroANS() {
		return registroANS;
	}

	/**
	 * @param registroANS the registroANS to set
	 */
	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

	/**
	 * @return the dataSolicitacao
	 */
	public String getDataSolicitacao() {
		return dataSolicitacao;
	}

	/**
	 * @param dataSolicitacao the dataSolicitacao to set
	 */
	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	/**
	 * @return the codigoNaOperadora
	 */
	public String getCodigoNaOperadora() {
		return codigoNaOperadora;
	}

	/**
	 * @param codigoNaOperadora the codigoNaOperadora to set
	 */
	public void setCodigoNaOperadora(String codigoNaOperadora) {
		this.codigoNaOperadora = codigoNaOperadora;
	}

	/**
	 * @return the cNES
	 */
	public String getCNES() {
		return CNES;
	}

	/**
	 * @param cNES the cNES to set
	 */
	public void setCNES(String cnes) {
		CNES = cnes;
	}

	/**
	 * @return the nomeContratado
	 */
	public String getNomeContratado() {
		return nomeContratado;
	}

	/**
	 * @param nomeContratado the nomeContratado to set
	 */
	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

	/**
	 * @return the nomeContratadoExecutante
	 */
	public String getNomeContratadoExecutante() {
		return nomeContratadoExecutante;
	}

	/**
	 * @param nomeContratadoExecutante the nomeContratadoExecutante to set
	 */
	public void setNomeContratadoExecutante(String nomeContratadoExecutante) {
		this.nomeContratadoExecutante = nomeContratadoExecutante;
	}

	/**
	 * @return the listaExames
	 */
	public ArrayList<DadosExames> getListaExames() {
		return listaExames;
	}

	/**
	 * @param listaExames the listaExames to set
	 */
	public void setListaExames(ArrayList<DadosExames> listaExames) {
		this.listaExames = listaExames;
	}

	/**
	 * @return the codigoTabela
	 */
	public String getCodigoTabela() {
		return codigoTabela;
	}

	/**
	 * @param codigoTabela the codigoTabela to set
	 */
	public void setCodigoTabela(String codigoTabela) {
		this.codigoTabela = codigoTabela;
	}

	/**
	 * @return the nomeProfissional
	 */
	public String getNomeProfissional() {
		return nomeProfissional;
	}

	/**
	 * @param nomeProfissional the nomeProfissional to set
	 */
	public void setNomeProfissional(String nomeProfissional) {
		this.nomeProfissional = nomeProfissional;
	}

	/**
	 * @return the conselhoProfissional
	 */
	public String getConselhoProfissional() {
		return conselhoProfissional;
	}

	/**
	 * @param conselhoProfissional the conselhoProfissional to set
	 */
	public void setConselhoProfissional(String conselhoProfissional) {
		this.conselhoProfissional = conselhoProfissional;
	}

	/**
	 * @return the numeroConselhoProfissional
	 */
	public String getNumeroConselhoProfissional() {
		return numeroConselhoProfissional;
	}

	/**
	 * @param numeroConselhoProfissional the numeroConselhoProfissional to set
	 */
	public void setNumeroConselhoProfissional(String numeroConselhoProfissional) {
		this.numeroConselhoProfissional = numeroConselhoProfissional;
	}

	/**
	 * @return the uF
	 */
	public String getUF() {
		return UF;
	}

	/**
	 * @param uf the uF to set
	 */
	public void setUF(String uf) {
		UF = uf;
	}

	/**
	 * @return the cBOS
	 */
	public String getCBOS() {
		return CBOS;
	}

	/**
	 * @param cbos the cBOS to set
	 */
	public void setCBOS(String cbos) {
		CBOS = cbos;
	}

	/**
	 * @return the numeroGuiaPrestador
	 */
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}

	/**
	 * @param numeroGuiaPrestador the numeroGuiaPrestador to set
	 */
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}

	/**
	 * @return the numeroCarteira
	 */
	public String getNumeroCarteira() {
		return numeroCarteira;
	}

	/**
	 * @param numeroCarteira the numeroCarteira to set
	 */
	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	/**
	 * @return the nomeBeneficiario
	 */
	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}

	/**
	 * @param nomeBeneficiario the nomeBeneficiario to set
	 */
	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the addressAutorizacao
	 */
	public String getAddressAutorizacao() {
		return address;
	}

	/**
	 * @param addressAutorizacao the addressAutorizacao to set
	 */
	public void setAddressAutorizacao(String addressAutorizacao) {
		this.address = addressAutorizacao;
	}

	/**
	 * @return the padrao
	 */
	public String getPadrao() {
		return padrao;
	}

	/**
	 * @param padrao the padrao to set
	 */
	public void setPadrao(String padrao) {
		this.padrao = padrao;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * @return the senha
	 */
	public String getSenha() {
		return senha;
	}

	/**
	 * @param senha the senha to set
	 */
	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * @return the numeroGuiaPrincipal
	 */
	public String getNumeroGuiaPrincipal() {
		return numeroGuiaPrincipal;
	}

	/**
	 * @param numeroGuiaPrincipal the numeroGuiaPrincipal to set
	 */
	public void setNumeroGuiaPrincipal(String numeroGuiaPrincipal) {
		this.numeroGuiaPrincipal = numeroGuiaPrincipal;
	}
}
