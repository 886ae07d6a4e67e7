package evtevex.integradores.pacientes;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Classe que referencia os dados de um paciente para ser enviado ao sistema de integração.
 *
 *
 */
public class DadosPaciente {

	public static final String INCLUSAO = "I";
	public static final String ALTERACAO = "A";
	public static final String EXCLUSAO = "E";

	public static final String XML_CODIGO = "codigo";
	public static final String XML_NOME = "nome";
	public static final String XML_SEXO = "sexo";
	public static final String XML_DATANASCIMENTO = "datanascimento";
	public static final String XML_RG = "rg";
	public static final String XML_CPF = "cpf";
	public static final String XML_DATAHORACADASTRO = "datahoracadastro";
	public static final String XML_CIDADE = "cidade";
	public static final String XML_ENDERECO = "endereco";
	public static final String XML_COMPLEMENTO = "complemento";
	public static final String XML_BAIRRO = "bairro";
	public static final String XML_CEP = "cep";
	public static final String XML_EMAIL = "email";
	public static final String XML_IDADE = "idade";
	public static final String XML_ANOMES = "anomes";
	public static final String XML_MAE = "mae";
	public static final String XML_PAI = "pai";
	public static final String XML_FONE = "fone";
	public static final String XML_FAX = "fax";
	public static final String XML_CELULAR = "celular";
	public static final String XML_FONECOMERCIAL = "fonecomercial";
	public static final String XML_CONTATO = "contato";
	public static final String XML_FONECONTATO = "fonecontato";
	public static final String XML_OBSERVACAO = "observacao";
	public static final String XML_OPERACAO = "operacao";
	public static final String XML_CODIGO_APOIADO = "codigooriginal";
	public static final String XML_HASH = "hash";

	private String codigo;
	private String nome;
	/**
	 * The constructor always replaces this default, so a null sexo reaches getXML, which writes it
	 * as M.
	 */
	private String sexo = "F";
	private Date dataNascimento;
	private String rg;
	private String cpf;
	private String dataHoraCadastro;
	private String cidade;
	private String endereco;
	private String numeroEndereco;
	private String tipoLogradouro;
	private String complemento;
	private String bairro;
	private String cep;
	private String email;
	/**
	 * -1 marks the age as unset. idade and anoMes are written and hashed only when idade is 0 or
	 * more.
	 */
	private int idade = -1;
	private String anoMes = "A";
	private String mae;
	private String pai;
	private String fone;
	private String fax;
	private String celular;
	private String foneComercial;
	private String contato;
	private String foneContato;
	private String observacao;
	/**
	 * Empty means unset. getPaciente sets it only for a numeric value of 0 or more, and getXML
	 * leaves it out while it is empty.
	 */
	private String codigoOriginal = "";
	private String operacao = INCLUSAO;
	private String hashCalculado;
	/**
	 * Collects, in write order, every value getXML puts into the XML, so the hash covers exactly
	 * what is sent.
	 */
	private StringBuilder hash = new StringBuilder();

	/**
	 * Cria a classe com os dados mínimos necessários para o paciente ser enviado ao sistema de integração.
	 *
	 * @param codigo Código único do paciente
	 * @param nome Nome completo do paciente
	 * @param sexo Sexo do paciente (use F para feminino e M para masculino). Não use acentos!
	 * @param operacao Tipo de operação do paciente: A para alteração, I para inclusão e E para exclusão.
	 */
	public DadosPaciente(String codigo, String nome, String sexo, String operacao) {
		this.codigo = codigo;
		this.nome = nome;
		this.sexo = sexo;
		// Not checked here; a null operacao makes getXML return an empty string.
		this.operacao = operacao;
	}

	/**
	 * Lê o XML recebido e cria um paciente com os dados encontrados. Retorna null se o XML não tiver os dados de um paciente.
	 */
	public static DadosPaciente getPaciente(String xml) {

		// Returns null when the paciente element is missing or empty. Every other element is
		// optional.
		String paciente = StringUtil.getValor(xml, "paciente");
		if (Funcoes.textoVazio(paciente)) {
			return null;
		}

		String codigo = StringUtil.getValor(paciente, "codigo");
		String nome = StringUtil.getValor(paciente, "nome");
		String sexo = StringUtil.getValor(paciente, "sexo");
		// Defaults to inclusion when the operacao element is missing or empty.
		String operacao = INCLUSAO;

		if (!Funcoes.textoVazio(StringUtil.getValor(paciente, "operacao"))) {
			operacao = StringUtil.getValor(paciente, "operacao");
		}

		DadosPaciente p = new DadosPaciente(codigo, nome, sexo, operacao);
		// An invalid birth date is dropped rather than rejecting the whole patient.
		if (Funcoes.verificaData(StringUtil.getValor(paciente, "datanascimento"))) {
			p.setDataNascimento(Funcoes.stringToDate(StringUtil.getValor(paciente, "datanascimento")));
		}
		p.setRg(StringUtil.getValor(paciente, "rg"));
		p.setCpf(StringUtil.getValor(paciente, "cpf"));
		if (Funcoes.verificaData(StringUtil.getValor(paciente, "datahoracadastro"))) {
			// Upper-cased, then checked again by the String setter, which leaves the field
			// unchanged if the check fails.
			p.setDataHoraCadastro(StringUtil.getValor(paciente, "datahoracadastro").toUpperCase());
		}
		p.setCidade(StringUtil.getValor(paciente, "cidade"));
		p.setEndereco(StringUtil.getValor(paciente, "endereco"));
		p.setComplemento(StringUtil.getValor(paciente, "complemento"));
		p.setBairro(StringUtil.getValor(paciente, "bairro"));
		p.setCEP(StringUtil.getValor(paciente, "cep"));
		p.setEmail(StringUtil.getValor(paciente, "email"));

		// anoMes is read only together with a numeric age, so without idade it keeps its default
		// A.
		if (Funcoes.isNumeric(StringUtil.getValor(paciente, "idade"))) {
			p.setIdade(Integer.parseInt(StringUtil.getValor(paciente, "idade")));
			p.setAnoMes(StringUtil.getValor(paciente, XML_ANOMES));
		}

		String tmp = StringUtil.getValor(paciente, XML_CODIGO_APOIADO);
		// A non-numeric or negative value leaves codigoOriginal empty, so the element is left out
		// of the XML.
		if (Funcoes.isNumeric(tmp) && Long.parseLong(tmp) > -1) {
			p.setCodigoApoiado(tmp);
		}
		p.setMae(StringUtil.getValor(paciente, "mae"));
		p.setPai(StringUtil.getValor(paciente, "pai"));
		p.setFone(StringUtil.getValor(paciente, "fone"));
		p.setFax(StringUtil.getValor(paciente, "fax"));
		p.setCelular(StringUtil.getValor(paciente, "celular"));
		p.setFoneComercial(StringUtil.getValor(paciente, "fonecomercial"));
		p.setContato(StringUtil.getValor(paciente, "contato"));
		p.setFoneContato(StringUtil.getValor(paciente, "fonecontato"));
		p.setObservacao(StringUtil.getValor(paciente, "observacao"));
		// Stores the hash as received. A later getXML overwrites it with the hash computed from
		// the current fields.
		p.setHash(StringUtil.getValor(paciente, "hash"));

		return p;
	}

	/**
	 * Armazena o valor para gerar o hash do paciente
	 */
	private String armazenarHash(String valor) {
		// Returns the value unchanged, so each field can be written and added to the hash input in
		// one expression. A null is appended as the text "null".
		hash.append(valor);
		return valor;
	}

	/**
	 * Método usado pelo sistema para enviar os dados ao sistema de integração.
	 */
	public String getXML() {
		// Without this reset, a second call would also hash the values of the earlier call.
		hash.setLength(0);
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			xml.abrir("paciente");
			xml.escrever("codigo", armazenarHash(codigo));
			xml.escrever("nome", armazenarHash(nome));
			// Only the first character is sent, e.g. "Feminino" becomes "F".
			xml.escrever("sexo", armazenarHash((sexo != null ? (sexo.length() > 1 ? sexo.substring(0, 1) : sexo) : "M")));
			if (dataNascimento != null) {
				xml.escrever("datanascimento", armazenarHash(Funcoes.formataData("dd/MM/yyyy", dataNascimento)));
			}
			if (!Funcoes.textoVazio(rg)) {
				xml.escrever("rg", armazenarHash(rg));
			}
			if (!Funcoes.textoVazio(cpf)) {
				// Cut to 14 characters, the length of a CPF written as ddd.ddd.ddd-dd.
				xml.escrever("cpf", armazenarHash((cpf.length() > 14 ? cpf.substring(0, 14) : cpf)));
			}
			// Checked here against the pattern dd/MM/yyyy HH:mm. A value the setters stored is
			// still left out if it does not match this pattern.
			if (Funcoes.verificaData("dd/MM/yyyy HH:mm", dataHoraCadastro)) {
				xml.escrever("datahoracadastro", armazenarHash(dataHoraCadastro));
			}
			if (!Funcoes.textoVazio(cidade)) {
				xml.escrever("cidade", armazenarHash(cidade));
			}
			if (!Funcoes.textoVazio(endereco)) {
				// With a number, e.g. tipoLogradouro "Rua", endereco "das Flores" and
				// numeroEndereco "10", the value is "Rua das Flores, 10". Without a number only
				// endereco is sent and tipoLogradouro is ignored.
				xml.escrever("endereco", armazenarHash((!Funcoes.textoVazio(numeroEndereco) ? (Funcoes.textoVazio(tipoLogradouro) ? "" : tipoLogradouro + " ") + endereco + ", " + numeroEndereco : endereco)));
			}
			if (!Funcoes.textoVazio(complemento)) {
				xml.escrever("complemento", armazenarHash(complemento));
			}
			if (!Funcoes.textoVazio(bairro)) {
				xml.escrever("bairro", armazenarHash(bairro));
			}
			if (!Funcoes.textoVazio(cep)) {
				// Cut to 9 characters, the length of a CEP written as ddddd-ddd.
				xml.escrever("cep", armazenarHash((cep.length() > 9 ? cep.substring(0, 9) : cep)));
			}
			if (!Funcoes.textoVazio(email)) {
				xml.escrever("email", armazenarHash(email));
			}
			if (idade > -1) {
				xml.escrever("idade", armazenarHash(String.valueOf(idade)));
			}
			if (idade > -1) {
				xml.escrever(XML_ANOMES, armazenarHash(anoMes));
			}
			if (!Funcoes.textoVazio(mae)) {
				xml.escrever("mae", armazenarHash(mae));
			}
			if (!Funcoes.textoVazio(pai)) {
				xml.escrever("pai", armazenarHash(pai));
			}
			if (!Funcoes.textoVazio(fone)) {
				xml.escrever("fone", armazenarHash(fone));
			}
			if (!Funcoes.textoVazio(fax)) {
				xml.escrever("fax", armazenarHash(fax));
			}
			if (!Funcoes.textoVazio(celular)) {
				xml.escrever("celular", armazenarHash(celular));
			}
			if (!Funcoes.textoVazio(foneComercial)) {
				xml.escrever("fonecomercial", armazenarHash(foneComercial));
			}
			if (!Funcoes.textoVazio(contato)) {
				xml.escrever("contato", armazenarHash(contato));
			}
			if (!Funcoes.textoVazio(foneContato)) {
				xml.escrever("fonecontato", armazenarHash(foneContato));
			}
			if (!Funcoes.textoVazio(observacao)) {
				xml.escrever("observacao", armazenarHash(observacao));
			}
			if (!Funcoes.textoVazio(codigoOriginal)) {
				xml.escrever(XML_CODIGO_APOIADO, armazenarHash(codigoOriginal));
			}
			// Case-insensitive: "i" gives I, "e" gives E, and anything else, e.g. "x", gives A. A
			// null operacao throws here, and the method returns "".
			xml.escrever("operacao", armazenarHash(((operacao.equalsIgnoreCase(INCLUSAO) ? INCLUSAO : (operacao.equalsIgnoreCase(EXCLUSAO) ? EXCLUSAO : ALTERACAO)))));
			// Computed before the hash element is written, so the hash never covers itself.
			hashCalculado = StringUtil.calcularCodigoHash(hash.toString());
			xml.escrever("hash", hashCalculado);
			xml.fechar("paciente");
			return xml.getXML();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Atualiza o código do paciente.
	 * @param codigo Código único do paciente
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * Atualiza o nome do paciente.
	 * @param nome Nome completo do paciente
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Atualiza o sexo do paciente.
	 * @param sexo Use F para feminino e M para masculino. Não use acentos!
	 */
	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	/**
	 * Atualiza a data de nascimento do paciente.
	 *
	 * @param dataNascimento Entre com a data do nascimento do paciente.
	 */
	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	/**
	 * Atualiza o número do RG do paciente.
	 *
	 * @param rg Número do RG do paciente
	 */
	public void setRg(String rg) {
		this.rg = rg;
	}

	/**
	 * Atualiza o número do CPF do paciente.
	 *
	 * @param cpf Número do CPF do paciente
	 */
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	/**
	 * Atualiza a data e hora no cadastro, guardada no formato dd/MM/yyyy HH:mm.
	 *
	 * @param dataHoraCadastro Data e hora em formato de data
	 */
	public void setDataHoraCadastro(Date dataHoraCadastro) {
		// A null date is ignored, and the previous value is kept.
		if (dataHoraCadastro != null) {
			this.dataHoraCadastro = Funcoes.formataData("dd/MM/yyyy HH:mm", dataHoraCadastro);
		}
	}

	/**
	 * Atualiza a data e hora no cadastro. Use o formato dd/MM/yyyy HH:mm como referência.
	 *
	 * @param dataHoraCadastro Data e hora em formato de texto
	 */
	public void setDataHoraCadastro(String dataHoraCadastro) {
		// Text that fails the date check is ignored, and the previous value is kept.
		if (Funcoes.verificaData(dataHoraCadastro)) {
			this.dataHoraCadastro = dataHoraCadastro;
		}
	}

	/**
	 * Atualiza a cidade do paciente.
	 * @param cidade Cidade do paciente
	 */
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	/**
	 * Atualiza o endereço do paciente.
	 * @param endereco Endereço do paciente sem o número.
	 */
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	/**
	 * Atualiza o número do endereço do paciente.
	 * @param numeroEndereco Número do endereço do paciente
	 */
	public void setNumeroEndereco(String numeroEndereco) {
		this.numeroEndereco = numeroEndereco;
	}

	/**
	 * Atualiza o tipo de logradouro do endereço do pacinete.
	 *
	 * @param tipoLogradouro Tipo de logradouro do endereço do paciente
	 */
	public void setTipologradouro(String tipoLogradouro) {
		this.tipoLogradouro = tipoLogradouro;
	}

	/**
	 * Atualiza o complemento do paciente.
	 * @param complemento Complemento do paciente
	 */
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	/**
	 * Atualiza o bairro do paciente.
	 * @param bairro bairro do paciente
	 */
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	/**
	 * Atualiza o código CEP do paciente.
	 * @param cep código CEP do paciente
	 */
	public void setCEP(String cep) {
		this.cep = cep;
	}

	/**
	 * Atualiza o e-mail do paciente.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Atualiza o código do paciente confrome o cadastro do apoiado.
	 */
	public void setCodigoApoiado(String codigo) {
		this.codigoOriginal = codigo;
	}

	/**
	 * Atualiza a idade do paciente em anos.
	 * @param idade Idade do paciente em anos.
	 */
	public void setIdade(int idade) {
		this.idade = idade;
	}

	/**
	 * Atualiza o código A para anos e M para meses para o cálculo da idade do paciente
	 * @param anoMes Use A para anos e M para meses.
	 */
	public void setAnoMes(String anoMes) {
		this.anoMes = anoMes;
	}

	/**
	 * Atualiza o nome da mãe do paciente.
	 * @param mae Nome da mãe do paciente
	 */
	public void setMae(String mae) {
		this.mae = mae;
	}

	/**
	 * Atualiza o nome do pai do paciente.
	 * @param pai Nome do pai do paciente
	 */
	public void setPai(String pai) {
		this.pai = pai;
	}

	/**
	 * Atualiza o telefone do paciente.
	 * @param fone Telefone do paciente
	 */
	public void setFone(String fone) {
		this.fone = fone;
	}

	/**
	 * Atualiza o fax do paciente.
	 * @param fax Fax do paciente
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * Atualiza o celular do paciente.
	 * @param celular Celular do paciente
	 */
	public void setCelular(String celular) {
		this.celular = celular;
	}

	/**
	 * Atualiza o telefone comercial do paciente.
	 * @param foneComercial Telefone comercial do paciente
	 */
	public void setFoneComercial(String foneComercial) {
		this.foneComercial = foneComercial;
	}

	/**
	 * Atualiza o contato do paciente.
	 * @param contato Contato do paciente
	 */
	public void setContato(String contato) {
		this.contato = contato;
	}

	/**
	 * Atualiza o telefone contato do paciente.
	 * @param foneContato FoneContato do paciente
	 */
	public void setFoneContato(String foneContato) {
		this.foneContato = foneContato;
	}

	/**
	 * Atualiza a observação sobre o paciente.
	 * @param observacao Observação sobre o paciente
	 */
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	/**
	 * Atualiza o código hash para validar o paciente no sistema de integração.
	 * @param hashCalculado Código hash do paciente
	 */
	public void setHash(String hashCalculado) {
		this.hashCalculado = hashCalculado;
	}

	/**
	 * Retorna o código do paciente.
	 *
	 * @return Código único do paciente
	 */
	public String getCodigo() {
		return this.codigo;
	}

	/**
	 * Retorna o nome do paciente.
	 *
	 * @return Nome completo do paciente
	 */
	public String getNome() {
		return this.nome;
	}

	/**
	 * Retorna o sexo do paciente.
	 *
	 * @return Sexo do paciente: F para feminimo e M para masculino
	 */
	public String getSexo() {
		return this.sexo;
	}

	/**
	 * Retorna a data do nascimento do paciente.
	 *
	 * @return Data do nascimento do paciente
	 */
	public Date getDataNascimento() {
		return this.dataNascimento;
	}

	/**
	 * Retorna o RG do paciente.
	 * @return RG do paciente
	 */
	public String getRg() {
		return this.rg;
	}

	/**
	 * Retorna o CPF do paciente.
	 * @return CPF do paciente
	 */
	public String getCpf() {
		return this.cpf;
	}

	/**
	 * Retorna a data de cadastro do paciente no formato texto conforme este exemplo: dd/MM/yyyy HH:mm
	 *
	 * @return Data de cadastro do paciente em formato texto conforme exemplo acima.
	 */
	public String getDataHoraCadastro() {
		return this.dataHoraCadastro;
	}

	/**
	 * Retorna o nome da cidade do paciente.
	 *
	 * @return Nome da cidade do paciente
	 */
	public String getCidade() {
		return this.cidade;
	}

	/**
	 * Retorna o nome do endereço do paciente.
	 *
	 * @return Logradouro do endereço do paciente.
	 */
	public String getEndereco() {
		return this.endereco;
	}

	/**
	 * Retorna o número do endereço do paciente.
	 *
	 * @return Número do endereço do paciente
	 */
	public String getNumeroEndereco() {
		return this.numeroEndereco;
	}

	/**
	 * Retorna o tipo de logradouro do endereço do lograduro.
	 *
	 * @return Tipo de logradouro do endereço do paciente
	 */
	public String getTipoLogradouro() {
		return this.tipoLogradouro;
	}

	/**
	 * Retorna o complemento do endereço do paciente.
	 *
	 * @return Complemento do endereço do paciente
	 */
	public String getComplemento() {
		return this.complemento;
	}

	/**
	 * Retorna o nome do bairro do paciente.
	 *
	 * @return Nome do bairro do paciente
	 */
	public String getBairro() {
		return this.bairro;
	}

	/**
	 * Retorna o código CEP do paciente.
	 *
	 * @return Código CEP do paciente
	 */
	public String getCep() {
		return this.cep;
	}

	/**
	 * Retorna o endereço de e-mail do paciente.
	 *
	 * @return Endereço de e-mail do paciente
	 */
	public String getEmail() {
		return this.email;
	}

	/**
	 * Retorna o código do paciente conforme o cadastro do apoiado.
	 *
	 * @return Código do paciente no cadastro do apoiado
	 */
	public String getCodigoApoiado() {
		return this.codigoOriginal;
	}

	/**
	 * Retorna a idade em anos ou meses do paciente.
	 *
	 * @return Idade do paciente
	 */
	public int getIdade() {
		return this.idade;
	}

	/**
	 * Se o paciente tem A anos ou M de meses.
	 *
	 * @return A para anos e M para meses
	 */
	public String getAnoMes() {
		return this.anoMes;
	}

	/**
	 * Retorna o nome da mãe do paciente.
	 *
	 * @return Nome da mãe do paciente
	 */
	public String getMae() {
		return this.mae;
	}

	/**
	 * Retorna o nome do pai do paciente.
	 *
	 * @return Nome do pai do paciente
	 */
	public String getPai() {
		return this.pai;
	}

	/**
	 * Retorna o fone do paciente.
	 *
	 * @return Fone do paciente
	 */
	public String getFone() {
		return this.fone;
	}

	/**
	 * Retorna o fax do paciente.
	 *
	 * @return Fax do paciente
	 */
	public String getFax() {
		return this.fax;
	}

	/**
	 * Retorna o telefone celular o paciente.
	 *
	 * @return Celular do paciente
	 */
	public String getCelular() {
		return this.celular;
	}

	/**
	 * Retorna o telefone comercial do paciente.
	 *
	 * @return Telefone comercial do paciente
	 */
	public String getFoneComercial() {
		return this.foneComercial;
	}

	/**
	 * Retorna o nome do contato do paciente.
	 *
	 * @return Nome do contato do paciente
	 */
	public String getContato() {
		return this.contato;
	}

	/**
	 * Retorna o telefone para contato do paciente.
	 *
	 * @return Telefone para contato do paciente
	 */
	public String getFoneContato() {
		return this.foneContato;
	}

	/**
	 * Retorna a observação sobre o paciente.
	 *
	 * @return Observação sobre o paciente
	 */
	public String getObservacao() {
		return this.observacao;
	}

	/**
	 * Retorna o tipo de operação do paciente: A para alteração, I para inclusão e E para exclusão.
	 *
	 * @return Tipo de operação do paciente
	 */
	public String getOperacao() {
		return this.operacao;
	}

	/**
	 * Retorna o código hash usado para validar o cadastro do paciente.
	 *
	 * @return Código hash usado para validar paciente
	 */
	public String getHash() {
		return hashCalculado;
	}

	/**
	 * Calcula o código hash para validar o cadastro do paciente.
	 */
	public String calcularHash() {
		// Uses the raw fields, while getXML hashes the values as written: the first letter of sexo
		// (M when null), cpf and cep cut to 14 and 9 characters, endereco joined with
		// tipoLogradouro and number, dataHoraCadastro only when it matches its pattern, and
		// operacao normalized. The two hashes agree only when the fields already have that form,
		// e.g. sexo "F", operacao "I" and no numeroEndereco.
		StringBuilder buf = new StringBuilder();

		buf.append(this.codigo);
		buf.append(this.nome);
		buf.append(this.sexo);

		if (this.dataNascimento != null) {
			buf.append(Funcoes.formataData("dd/MM/yyyy", dataNascimento));
		}

		if (!Funcoes.textoVazio(this.rg)) {
			buf.append(this.rg);
		}

		if (!Funcoes.textoVazio(this.cpf)) {
			buf.append(this.cpf);
		}

		if (this.dataHoraCadastro != null) {
			buf.append(this.dataHoraCadastro);
		}

		if (!Funcoes.textoVazio(this.cidade)) {
			buf.append(this.cidade);
		}

		if (!Funcoes.textoVazio(this.endereco)) {
			buf.append(this.endereco);
		}

		if (!Funcoes.textoVazio(this.complemento)) {
			buf.append(this.complemento);
		}

		if (!Funcoes.textoVazio(this.bairro)) {
			buf.append(this.bairro);
		}

		if (!Funcoes.textoVazio(this.cep)) {
			buf.append(this.cep);
		}

		if (!Funcoes.textoVazio(this.email)) {
			buf.append(this.email);
		}

		// Same rule as getXML: the age and its unit go in together, and only when idade is 0 or
		// more.
		if (this.idade > -1) {
			buf.append(this.idade);
			buf.append(this.anoMes);
		}

		if (!Funcoes.textoVazio(this.mae)) {
			buf.append(this.mae);
		}

		if (!Funcoes.textoVazio(this.pai)) {
			buf.append(this.pai);
		}

		if (!Funcoes.textoVazio(this.fone)) {
			buf.append(this.fone);
		}

		if (!Funcoes.textoVazio(this.fax)) {
			buf.append(this.fax);
		}

		if (!Funcoes.textoVazio(this.celular)) {
			buf.append(this.celular);
		}

		if (!Funcoes.textoVazio(this.foneComercial)) {
			buf.append(this.foneComercial);
		}

		if (!Funcoes.textoVazio(this.contato)) {
			buf.append(this.contato);
		}

		if (!Funcoes.textoVazio(this.foneContato)) {
			buf.append(this.foneContato);
		}

		if (!Funcoes.textoVazio(this.observacao)) {
			buf.append(this.observacao);
		}

		if (!Funcoes.textoVazio(this.codigoOriginal)) {
			buf.append(this.codigoOriginal);
		}

		buf.append(this.operacao);

		try {
			return StringUtil.calcularCodigoHash(buf.toString());
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
