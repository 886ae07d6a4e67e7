/*
 * Builds SOAP requests for a Protheus web service from one shared ReceberPagarBean and shows each
 * reply in a VisualizarRetornoProtheus window. A caller first constructs the class with a bean,
 * which overwrites the single static field that every static method reads. Each method then copies
 * fields from the bean's paciente, convenio or entidade into a request struct, choosing the source
 * by getTipoCadastro: "P", "O", or anything else. Each method makes a fresh stub from the
 * locator's address, calls _createCall, invokes one operation and treats a case-insensitive "ok"
 * status as success. incluiPagar and incluirReceber retry once after registering the supplier or
 * customer through incluiFornecedor or incluiCliente, which read the same bean.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.protheus;

import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.rpc.ServiceException;

import localhost.NT_WSCLIFORLocator;
import localhost.NT_WSCLIFORSOAPStub;
import localhost.STRUCADCLIENTE;
import localhost.STRUCADFORNECE;
import localhost.STRUCADPAGAR;
import localhost.STRUCADRECEBER;
import localhost.STRURETCLIENTE;
import localhost.STRURETFORNECE;
import localhost.STRURETPAGAR;
import localhost.STRURETRECEBER;

/**
 * Keeps no per-instance state: every operation is a static method working on the static bean, so
 * the object built by the constructor only serves to set that bean.
 */
public class IntegracaoProtheus {
	/**
	 * Static, so one bean is shared by every instance and every call. It starts as an empty
	 * ReceberPagarBean and is replaced each time the constructor runs, so the methods always read
	 * the bean passed most recently.
	 */
	private static ReceberPagarBean bean = new ReceberPagarBean();
	/**
	 * Compared with equalsIgnoreCase against the reply status, so "OK" or "Ok" also count as
	 * success.
	 */
	private static final String OK = "ok";

	/**
	 * Its only effect is to set the shared bean, so it must run before the static methods, e.g.
	 * new IntegracaoProtheus(b) followed by IntegracaoProtheus.incluirReceber().
	 */
	public IntegracaoProtheus(ReceberPagarBean bean) {		
		IntegracaoProtheus.bean = bean;
	}

	/**
	 * Registers the bean's party as a customer through NT_INCLUICLI and returns true only for an
	 * "ok" status. On any other status, or on one of the three caught checked exceptions, it shows
	 * a window and returns false. Runtime exceptions from copying fields, such as a null bairro or
	 * a phone string that is too short, are not caught and reach the caller. incluirReceber calls
	 * this before it resends a rejected receivable.
	 */
	public static boolean incluiCliente() {
		try {
			NT_WSCLIFORLocator wsLocator = new NT_WSCLIFORLocator();
			// The address comes from the generated locator and is wrapped in a URL, so a badly
			// formed address ends in the MalformedURLException branch below instead of reaching
			// the service.
			NT_WSCLIFORSOAPStub protheusWS = new NT_WSCLIFORSOAPStub(new URL(wsLocator.getNT_WSCLIFORSOAPAddress()),
					null);
			STRUCADCLIENTE cadCliente = new STRUCADCLIENTE();

			// A case-insensitive "P" selects the patient fields. A null tipoCadastro throws
			// NullPointerException here, before any request is built.
			if (bean.getTipoCadastro().equalsIgnoreCase("P")) {
				cadCliente.setA1_BAIRRO(bean.getPaciente().getBairro().getDescricao());
				cadCliente.setA1_CEINSS("");
				// Non-digits are stripped from the CEP and the CPF, so a value typed with dots and
				// a dash reaches the service as digits only.
				cadCliente.setA1_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCep()));
				cadCliente.setA1_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCpf()));
				cadCliente.setA1_COD(bean.getPaciente().getCodigo().toString());
				// Keeps the five characters at indexes 2 to 6 of the IBGE code's text, e.g.
				// 1234567 gives 34567. A code shorter than seven characters throws
				// StringIndexOutOfBoundsException, which the catch below does not handle.
				cadCliente.setA1_COD_MUN(bean.getPaciente().getCidade().getCodigoIbge().toString().substring(2, 7));
				// Takes the characters at indexes 1 and 2 of the mobile number as the area code,
				// which suits a number written as "(11)91234-5678", giving "11". A string shorter
				// than three characters throws.
				cadCliente.setA1_DDD(bean.getPaciente().getCelular().substring(1, 3));
				// The birth date passes through getData and arrives as eight digits with no
				// separators. A null birth date throws NullPointerException inside getData.
				cadCliente.setA1_DTNASC(getData(bean.getPaciente().getDataNascimento()));
				cadCliente.setA1_EMAIL(bean.getPaciente().getEmail());
				cadCliente.setA1_END(bean.getPaciente().getEndereco());
				cadCliente.setA1_ENDCOB(bean.getPaciente().getEnderecoCobranca());
				cadCliente.setA1_EST(bean.getPaciente().getCidade().getUf());
				cadCliente.setA1_ESTADO(bean.getPaciente().getCidade().getUf());
				cadCliente.setA1_FAX(bean.getPaciente().getFax());
				cadCliente.setA1_INSCR(bean.getPaciente().getInscricaoEstadual());
				cadCliente.setA1_INSCRM("");
				// Only the patient branch sends LOJA "1" and copies the UF into both EST and
				// ESTADO. The convenio and entidade branches send empty strings for LOJA and
				// ESTADO.
				cadCliente.setA1_LOJA("1");
				cadCliente.setA1_MUN(bean.getPaciente().getCidade().getNome());
				cadCliente.setA1_N_CODJ(bean.getPaciente().getCodigo().toString());
				// The branch code comes from the bean's filial in all three branches, so getFilial
				// must be set whatever the party type.
				cadCliente.setA1_N_FILJ(bean.getFilial().getCodigo().toString());
				cadCliente.setA1_NATUREZ("");
				cadCliente.setA1_NOME(bean.getPaciente().getNome());
				// The short name is capped at 30 characters: a 45-character name is cut to its
				// first 30, and a name of 30 characters or fewer is sent whole.
				cadCliente.setA1_NREDUZ(bean.getPaciente().getNome().length() > 30 ? bean.getPaciente().getNome().substring(0, 30)
						: bean.getPaciente().getNome());
				cadCliente.setA1_PAIS("");
				cadCliente.setA1_PESSOA(bean.getPaciente().getTipoPessoa());
				cadCliente.setA1_SATIV1("");
				cadCliente.setA1_TEL(bean.getPaciente().getCelular());
				// incluiCliente sends TIPO "L" in every branch, while alteraCliente sends an empty
				// TIPO.
				cadCliente.setA1_TIPO("L");
				cadCliente.setA1_VEND("");
			} else if (bean.getTipoCadastro().equalsIgnoreCase("O")) {
				cadCliente.setA1_BAIRRO(bean.getConvenio().getBairro().getDescricao());
				cadCliente.setA1_CEINSS("");
				cadCliente.setA1_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCep()));
				cadCliente.setA1_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCnpj()));
				cadCliente.setA1_COD(bean.getConvenio().getCodigo().toString());
				cadCliente.setA1_COD_MUN(bean.getConvenio().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadCliente.setA1_DDD(bean.getConvenio().getFone().substring(1, 3));
				// No birth date is sent for a convenio or an entidade, only for a patient.
				cadCliente.setA1_DTNASC("");
				cadCliente.setA1_EMAIL(bean.getConvenio().getEmail());
				cadCliente.setA1_END(bean.getConvenio().getEndereco());
				cadCliente.setA1_ENDCOB(bean.getConvenio().getEnderecoCobranca());
				cadCliente.setA1_EST(bean.getConvenio().getCidade().getUf());
				cadCliente.setA1_ESTADO("");
				cadCliente.setA1_FAX(bean.getConvenio().getFax());
				cadCliente.setA1_INSCR(bean.getConvenio().getInscricaoEstadual());
				cadCliente.setA1_INSCRM(bean.getConvenio().getInscricaoMunicipal());
				cadCliente.setA1_LOJA("");
				cadCliente.setA1_MUN(bean.getConvenio().getCidade().getNome());
				cadCliente.setA1_N_CODJ(bean.getConvenio().getCodigo().toString());
				cadCliente.setA1_N_FILJ(bean.getFilial().getCodigo().toString());
				cadCliente.setA1_NATUREZ("");
				cadCliente.setA1_NOME(bean.getConvenio().getRazaoSocial());
				cadCliente.setA1_NREDUZ(bean.getConvenio().getRazaoSocial().length() > 30 ? bean.getConvenio().getRazaoSocial()
						.substring(0, 30) : bean.getConvenio().getRazaoSocial());
				cadCliente.setA1_PAIS("");
				cadCliente.setA1_PESSOA(bean.getConvenio().getTipoPessoa());
				cadCliente.setA1_SATIV1("");
				cadCliente.setA1_TEL(bean.getConvenio().getFone());
				cadCliente.setA1_TIPO("L");
				cadCliente.setA1_VEND("");
			} else {
				cadCliente.setA1_BAIRRO(bean.getEntidade().getBairro().getDescricao());
				cadCliente.setA1_CEINSS("");
				cadCliente.setA1_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCep()));
				cadCliente.setA1_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCpfCnpj()));
				cadCliente.setA1_COD(bean.getEntidade().getCodigo().toString());
				cadCliente.setA1_COD_MUN(bean.getEntidade().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadCliente.setA1_DDD(bean.getEntidade().getCelular().substring(1, 3));
				cadCliente.setA1_DTNASC("");
				cadCliente.setA1_EMAIL(bean.getEntidade().getEmail());
				cadCliente.setA1_END(bean.getEntidade().getEndereco());
				// The entidade branch sends no billing address and no municipal registration, both
				// of which the convenio branch fills.
				cadCliente.setA1_ENDCOB("");
				cadCliente.setA1_EST(bean.getEntidade().getCidade().getUf());
				cadCliente.setA1_ESTADO("");
				cadCliente.setA1_FAX(bean.getEntidade().getFax());
				cadCliente.setA1_INSCR(bean.getEntidade().getInscricaoEstadual());
				cadCliente.setA1_INSCRM("");
				cadCliente.setA1_LOJA("");
				cadCliente.setA1_MUN(bean.getEntidade().getCidade().getNome());
				cadCliente.setA1_N_CODJ(bean.getEntidade().getCodigo().toString());
				cadCliente.setA1_N_FILJ(bean.getFilial().getCodigo().toString());
				cadCliente.setA1_NATUREZ("");
				cadCliente.setA1_NOME(bean.getEntidade().getRazaoSocial());
				cadCliente.setA1_NREDUZ(bean.getEntidade().getRazaoSocial().length() > 30 ? bean.getEntidade().getRazaoSocial()
						.substring(0, 30) : bean.getEntidade().getRazaoSocial());
				cadCliente.setA1_PAIS("");
				cadCliente.setA1_PESSOA(bean.getEntidade().getTipoPessoa());
				cadCliente.setA1_SATIV1("");
				cadCliente.setA1_TEL(bean.getEntidade().getCelular());
				cadCliente.setA1_TIPO("L");
				cadCliente.setA1_VEND("");
			}
			

			// Invoked on the stub just before the operation, the same sequence every sending
			// method in this class follows.
			protheusWS._createCall();

			// The reply carries a status string and an array of description lines. A null status
			// would make the equalsIgnoreCase below throw.
			STRURETCLIENTE retorno = protheusWS.NT_INCLUICLI(cadCliente);
			String status = retorno.getC_STATUS();
			String[] descricao = retorno.getC_DESCRI();

			if (status.equalsIgnoreCase(OK)) {
				return true;
			} else {
				// On rejection the service's own status and description lines are shown, owned by
				// the Laboratorio main instance, before false is returned, so callers need not
				// display anything themselves.
				VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
				return false;
			}

		} catch (ServiceException | RemoteException | MalformedURLException e) {
			// Checked SOAP and URL errors are shown with the label "Exception " and the exception
			// message as the only description line.
			VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), "Exception ", new String[] { e.getMessage() });
			return false;
		}
	}

	/**
	 * Sends the same customer struct as incluiCliente through NT_ALTERACLI, with the same true or
	 * false result and the same windows. The field mapping in each branch matches incluiCliente
	 * except that TIPO is sent empty.
	 */
	public static boolean alteraCliente() {
		try {
			NT_WSCLIFORLocator wsLocator = new NT_WSCLIFORLocator();
			NT_WSCLIFORSOAPStub protheusWS = new NT_WSCLIFORSOAPStub(new URL(wsLocator.getNT_WSCLIFORSOAPAddress()),
					null);
			STRUCADCLIENTE cadCliente = new STRUCADCLIENTE();
			
			
			
			if (bean.getTipoCadastro().equalsIgnoreCase("P")) {
				cadCliente.setA1_BAIRRO(bean.getPaciente().getBairro().getDescricao());
				cadCliente.setA1_CEINSS("");
				cadCliente.setA1_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCep()));
				cadCliente.setA1_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCpf()));
				cadCliente.setA1_COD(bean.getPaciente().getCodigo().toString());
				
				cadCliente.setA1_COD_MUN(bean.getPaciente().getCidade().getCodigoIbge().toString().substring(2, 7));
				// Same area-code rule as at registration: characters at indexes 1 and 2 of the
				// mobile number, so it needs at least three characters.
				cadCliente.setA1_DDD(bean.getPaciente().getCelular().substring(1, 3));
				cadCliente.setA1_DTNASC(getData(bean.getPaciente().getDataNascimento()));

				cadCliente.setA1_EMAIL(bean.getPaciente().getEmail());
				cadCliente.setA1_END(bean.getPaciente().getEndereco());
				cadCliente.setA1_ENDCOB(bean.getPaciente().getEnderecoCobranca());
				cadCliente.setA1_EST(bean.getPaciente().getCidade().getUf());
				cadCliente.setA1_ESTADO(bean.getPaciente().getCidade().getUf());
				cadCliente.setA1_FAX(bean.getPaciente().getFax());
				cadCliente.setA1_INSCR(bean.getPaciente().getInscricaoEstadual());
				cadCliente.setA1_INSCRM("");
				cadCliente.setA1_LOJA("1");
				cadCliente.setA1_MUN(bean.getPaciente().getCidade().getNome());
				cadCliente.setA1_N_CODJ(bean.getPaciente().getCodigo().toString());
				cadCliente.setA1_N_FILJ(bean.getFilial().getCodigo().toString());
				cadCliente.setA1_NATUREZ("");
				cadCliente.setA1_NOME(bean.getPaciente().getNome());
				cadCliente.setA1_NREDUZ(bean.getPaciente().getNome().length() > 30 ? bean.getPaciente().getNome().substring(0, 30)
						: bean.getPaciente().getNome());
				cadCliente.setA1_PAIS("");
				cadCliente.setA1_PESSOA(bean.getPaciente().getTipoPessoa());
				cadCliente.setA1_SATIV1("");
				cadCliente.setA1_TEL(bean.getPaciente().getCelular());
				// In the patient branch this empty TIPO is the only field that differs from
				// incluiCliente.
				cadCliente.setA1_TIPO("");
				cadCliente.setA1_VEND("");
			} else if (bean.getTipoCadastro().equalsIgnoreCase("O")) {
				
				cadCliente.setA1_BAIRRO(bean.getConvenio().getBairro().getDescricao());
				cadCliente.setA1_CEINSS("");
				cadCliente.setA1_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCep()));
				cadCliente.setA1_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCnpj()));
				cadCliente.setA1_COD(bean.getConvenio().getCodigo().toString());
				cadCliente.setA1_COD_MUN(bean.getConvenio().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadCliente.setA1_DDD(bean.getConvenio().getFone().substring(1, 3));
				cadCliente.setA1_DTNASC("");
				cadCliente.setA1_EMAIL(bean.getConvenio().getEmail());
				cadCliente.setA1_END(bean.getConvenio().getEndereco());
				cadCliente.setA1_ENDCOB(bean.getConvenio().getEnderecoCobranca());
				cadCliente.setA1_EST(bean.getConvenio().getCidade().getUf());
				cadCliente.setA1_ESTADO("");
				cadCliente.setA1_FAX(bean.getConvenio().getFax());
				cadCliente.setA1_INSCR(bean.getConvenio().getInscricaoEstadual());
				cadCliente.setA1_INSCRM(bean.getConvenio().getInscricaoMunicipal());
				cadCliente.setA1_LOJA("");
				cadCliente.setA1_MUN(bean.getConvenio().getCidade().getNome());
				cadCliente.setA1_N_CODJ(bean.getConvenio().getCodigo().toString());
				cadCliente.setA1_N_FILJ(bean.getFilial().getCodigo().toString());
				cadCliente.setA1_NATUREZ("");
				cadCliente.setA1_NOME(bean.getConvenio().getRazaoSocial());
				cadCliente.setA1_NREDUZ(bean.getConvenio().getRazaoSocial().length() > 30 ? bean.getConvenio().getRazaoSocial()
						.substring(0, 30) : bean.getConvenio().getRazaoSocial());
				cadCliente.setA1_PAIS("");
				cadCliente.setA1_PESSOA(bean.getConvenio().getTipoPessoa());
				cadCliente.setA1_SATIV1("");
				cadCliente.setA1_TEL(bean.getConvenio().getFone());
				cadCliente.setA1_TIPO("");
				cadCliente.setA1_VEND("");
			} else {
				
				cadCliente.setA1_BAIRRO(bean.getEntidade().getBairro().getDescricao());
				cadCliente.setA1_CEINSS("");
				cadCliente.setA1_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCep()));
				cadCliente.setA1_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCpfCnpj()));
				cadCliente.setA1_COD(bean.getEntidade().getCodigo().toString());
				cadCliente.setA1_COD_MUN(bean.getEntidade().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadCliente.setA1_DDD(bean.getEntidade().getCelular().substring(1, 3));
				cadCliente.setA1_DTNASC("");
				cadCliente.setA1_EMAIL(bean.getEntidade().getEmail());
				cadCliente.setA1_END(bean.getEntidade().getEndereco());
				cadCliente.setA1_ENDCOB("");
				cadCliente.setA1_EST(bean.getEntidade().getCidade().getUf());
				cadCliente.setA1_ESTADO("");
				cadCliente.setA1_FAX(bean.getEntidade().getFax());
				cadCliente.setA1_INSCR(bean.getEntidade().getInscricaoEstadual());
				cadCliente.setA1_INSCRM("");
				cadCliente.setA1_LOJA("");
				cadCliente.setA1_MUN(bean.getEntidade().getCidade().getNome());
				cadCliente.setA1_N_CODJ(bean.getEntidade().getCodigo().toString());
				cadCliente.setA1_N_FILJ(bean.getFilial().getCodigo().toString());
				cadCliente.setA1_NATUREZ("");
				cadCliente.setA1_NOME(bean.getEntidade().getRazaoSocial());
				cadCliente.setA1_NREDUZ(bean.getEntidade().getRazaoSocial().length() > 30 ? bean.getEntidade().getRazaoSocial()
						.substring(0, 30) : bean.getEntidade().getRazaoSocial());
				cadCliente.setA1_PAIS("");
				cadCliente.setA1_PESSOA(bean.getEntidade().getTipoPessoa());
				cadCliente.setA1_SATIV1("");
				cadCliente.setA1_TEL(bean.getEntidade().getCelular());
				cadCliente.setA1_TIPO("");
				cadCliente.setA1_VEND("");
			}
			
			protheusWS._createCall();

			// The reply is read exactly as in incluiCliente: status and description lines, with
			// "ok" as success.
			STRURETCLIENTE retorno = protheusWS.NT_ALTERACLI(cadCliente);
			String status = retorno.getC_STATUS();
			String[] descricao = retorno.getC_DESCRI();

			if (status.equalsIgnoreCase(OK)) {
				return true;
			} else {
				VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
				return false;
			}

		} catch (ServiceException | RemoteException | MalformedURLException e) {
			VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), "Exception ", new String[] { e.getMessage() });
			return false;
		}
	}

	/**
	 * Registers the bean's party as a supplier through NT_INCLUIFOR and returns true only for an
	 * "ok" status; failures are shown in a window and give false. incluiPagar calls this when a
	 * payable is rejected, so it reads the same bean the payable was built from. This method tests
	 * "O" before "P", which gives the same result because the two tests exclude each other.
	 */
	public static boolean incluiFornecedor() {
		try {
			NT_WSCLIFORLocator wsLocator = new NT_WSCLIFORLocator();
			NT_WSCLIFORSOAPStub protheusWS = new NT_WSCLIFORSOAPStub(new URL(wsLocator.getNT_WSCLIFORSOAPAddress()),
					null);
			STRUCADFORNECE cadFornecedor = new STRUCADFORNECE();
			if (bean.getTipoCadastro().equalsIgnoreCase("O")) {
				cadFornecedor.setA2_AGENCIA("");
				cadFornecedor.setA2_BAIRRO(bean.getConvenio().getBairro().getDescricao());
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCep()));
				cadFornecedor.setA2_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCnpj()));
				cadFornecedor.setA2_COD(bean.getConvenio().getCodigo().toString());
				cadFornecedor.setA2_COD_MUN(bean.getConvenio().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadFornecedor.setA2_CODMUN("");
				cadFornecedor.setA2_COND("");
				cadFornecedor.setA2_CONTATO(bean.getConvenio().getNomeContato());
				cadFornecedor.setA2_CX_POST("");
				// The area code comes from the convenio's landline, characters at indexes 1 and 2,
				// e.g. "(21)3333-4444" gives "21".
				cadFornecedor.setA2_DDD(bean.getConvenio().getFone().substring(1, 3));
				cadFornecedor.setA2_EMAIL(bean.getConvenio().getEmail());
				cadFornecedor.setA2_END(bean.getConvenio().getEndereco());
				cadFornecedor.setA2_EST(bean.getConvenio().getCidade().getUf());
				cadFornecedor.setA2_ESTADO("");
				cadFornecedor.setA2_FAX(bean.getConvenio().getFax());
				cadFornecedor.setA2_INSCR(bean.getConvenio().getInscricaoEstadual());
				cadFornecedor.setA2_INSCRM(bean.getConvenio().getInscricaoMunicipal());
				// LOJA, ESTADO, CODMUN, COND and the bank and agency fields are sent empty in
				// every supplier branch.
				cadFornecedor.setA2_LOJA("");
				cadFornecedor.setA2_MUN(bean.getConvenio().getCidade().getNome());
				cadFornecedor.setA2_N_CODJ(bean.getConvenio().getCodigo().toString());
				cadFornecedor.setA2_N_FILJ(bean.getFilial().getCodigo().toString());
				cadFornecedor.setA2_NOME(bean.getConvenio().getRazaoSocial());
				// Unlike the customer struct, the supplier struct carries a street number, taken
				// from getNumeroEndereco in each branch.
				cadFornecedor.setA2_NR_END(bean.getConvenio().getNumeroEndereco());
				cadFornecedor.setA2_NREDUZ(bean.getConvenio().getRazaoSocial().length() > 30 ? bean.getConvenio().getRazaoSocial()
						.substring(0, 30) : bean.getConvenio().getRazaoSocial());
				cadFornecedor.setA2_NUMCON("");
				cadFornecedor.setA2_PAIS("");
				cadFornecedor.setA2_TEL(bean.getConvenio().getFone());
				// The supplier TIPO receives the person type from getTipoPessoa, whereas the
				// customer struct puts that value in PESSOA and a fixed code in TIPO.
				cadFornecedor.setA2_TIPO(bean.getConvenio().getTipoPessoa());
			} else if (bean.getTipoCadastro().equalsIgnoreCase("P")) {
				cadFornecedor.setA2_AGENCIA("");
				cadFornecedor.setA2_BAIRRO(bean.getPaciente().getBairro().getDescricao());
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCep()));
				cadFornecedor.setA2_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCpf()));
				cadFornecedor.setA2_COD(bean.getPaciente().getCodigo().toString());
				cadFornecedor.setA2_COD_MUN(bean.getPaciente().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadFornecedor.setA2_CODMUN("");
				cadFornecedor.setA2_COND("");
				// For a patient the contact is the payer's name from getNomePagador, while the
				// convenio and entidade branches use getNomeContato.
				cadFornecedor.setA2_CONTATO(bean.getPaciente().getNomePagador());
				cadFornecedor.setA2_CX_POST("");
				// The patient supplier record takes DDD and TEL from the landline getFone, whereas
				// the patient customer record uses the mobile number. Either string needs at least
				// three characters.
				cadFornecedor.setA2_DDD(bean.getPaciente().getFone().substring(1, 3));
				cadFornecedor.setA2_EMAIL(bean.getPaciente().getEmail());
				cadFornecedor.setA2_END(bean.getPaciente().getEndereco());
				cadFornecedor.setA2_EST(bean.getPaciente().getCidade().getUf());
				cadFornecedor.setA2_ESTADO("");
				cadFornecedor.setA2_FAX(bean.getPaciente().getFax());
				cadFornecedor.setA2_INSCR(bean.getPaciente().getInscricaoEstadual());
				cadFornecedor.setA2_INSCRM("");
				cadFornecedor.setA2_LOJA("");
				cadFornecedor.setA2_MUN(bean.getPaciente().getCidade().getNome());
				cadFornecedor.setA2_N_CODJ(bean.getPaciente().getCodigo().toString());
				cadFornecedor.setA2_N_FILJ(bean.getFilial().getCodigo().toString());
				cadFornecedor.setA2_NOME(bean.getPaciente().getNome());
				cadFornecedor.setA2_NR_END(bean.getPaciente().getNumeroEndereco());
				cadFornecedor.setA2_NREDUZ(bean.getPaciente().getNome().length() > 30 ? bean.getPaciente().getNome().substring(0, 30)
						: bean.getPaciente().getNome());
				cadFornecedor.setA2_NUMCON("");
				cadFornecedor.setA2_PAIS("");
				cadFornecedor.setA2_TEL(bean.getPaciente().getFone());
				cadFornecedor.setA2_TIPO(bean.getPaciente().getTipoPessoa());
			} else {
				// Any value other than "O" or "P" uses the entidade, whose mobile number feeds DDD
				// and TEL.
				cadFornecedor.setA2_AGENCIA("");
				cadFornecedor.setA2_BAIRRO(bean.getEntidade().getBairro().getDescricao());
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCep()));
				cadFornecedor.setA2_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCpfCnpj()));
				cadFornecedor.setA2_COD(bean.getEntidade().getCodigo().toString());
				// This takes the five characters at indexes 2 to 6 of the IBGE code, so the code
				// needs at least seven characters.
				cadFornecedor.setA2_COD_MUN(bean.getEntidade().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadFornecedor.setA2_CODMUN("");
				cadFornecedor.setA2_COND("");
				cadFornecedor.setA2_CONTATO(bean.getEntidade().getNomeContato());
				cadFornecedor.setA2_CX_POST("");
				cadFornecedor.setA2_DDD(bean.getEntidade().getCelular().substring(1, 3));
				cadFornecedor.setA2_EMAIL(bean.getEntidade().getEmail());
				cadFornecedor.setA2_END(bean.getEntidade().getEndereco());
				cadFornecedor.setA2_EST(bean.getEntidade().getCidade().getUf());
				cadFornecedor.setA2_ESTADO("");
				cadFornecedor.setA2_FAX(bean.getEntidade().getFax());
				cadFornecedor.setA2_INSCR(bean.getEntidade().getInscricaoEstadual());
				cadFornecedor.setA2_INSCRM("");
				cadFornecedor.setA2_LOJA("");
				cadFornecedor.setA2_MUN(bean.getEntidade().getCidade().getNome());
				cadFornecedor.setA2_N_CODJ(bean.getEntidade().getCodigo().toString());
				cadFornecedor.setA2_N_FILJ(bean.getFilial().getCodigo().toString());
				cadFornecedor.setA2_NOME(bean.getEntidade().getRazaoSocial());
				cadFornecedor.setA2_NR_END(bean.getEntidade().getNumeroEndereco());
				cadFornecedor.setA2_NREDUZ(bean.getEntidade().getRazaoSocial().length() > 30 ? bean.getEntidade().getRazaoSocial()
						.substring(0, 30) : bean.getEntidade().getRazaoSocial());
				cadFornecedor.setA2_NUMCON("");
				cadFornecedor.setA2_PAIS("");
				cadFornecedor.setA2_TEL(bean.getEntidade().getCelular());
				cadFornecedor.setA2_TIPO(bean.getEntidade().getTipoPessoa());
			}

			

			// As in the customer methods, the call is prepared on the stub just before the
			// operation.
			protheusWS._createCall();

			STRURETFORNECE retorno = protheusWS.NT_INCLUIFOR(cadFornecedor);
			String status = retorno.getC_STATUS();
			String[] descricao = retorno.getC_DESCRI();

			if (status.equalsIgnoreCase(OK)) {
				return true;
			} else {
				// A rejection is shown here before false is returned. incluiPagar relies on that
				// false to decide whether to resend, and then shows its own window as well.
				VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
				return false;

			}
		} catch (ServiceException | RemoteException | MalformedURLException e) {
			// The exception message becomes the only description line, under the label "Exception
			// ".
			VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), "Exception ", new String[] { e.getMessage() });
			return false;
		}

	}

	/**
	 * Builds the same supplier struct as incluiFornecedor, except that PAIS is "55" in every
	 * branch instead of empty. It sends the struct through NT_INCLUIFOR, the same operation
	 * incluiFornecedor uses, with the same true or false result and windows.
	 */
	public static boolean alterarFornecedor() {
		try {
			NT_WSCLIFORLocator wsLocator = new NT_WSCLIFORLocator();
			NT_WSCLIFORSOAPStub protheusWS = new NT_WSCLIFORSOAPStub(new URL(wsLocator.getNT_WSCLIFORSOAPAddress()),
					null);
			STRUCADFORNECE cadFornecedor = new STRUCADFORNECE();

			if (bean.getTipoCadastro().equalsIgnoreCase("O")) {
				cadFornecedor.setA2_AGENCIA("");
				cadFornecedor.setA2_BAIRRO(bean.getConvenio().getBairro().getDescricao());
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCep()));
				cadFornecedor.setA2_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getConvenio().getCnpj()));
				cadFornecedor.setA2_COD(bean.getConvenio().getCodigo().toString());
				cadFornecedor.setA2_COD_MUN(bean.getConvenio().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadFornecedor.setA2_CODMUN("");
				cadFornecedor.setA2_COND("");
				cadFornecedor.setA2_CONTATO(bean.getConvenio().getNomeContato());
				cadFornecedor.setA2_CX_POST("");
				cadFornecedor.setA2_DDD(bean.getConvenio().getFone().substring(1, 3));
				cadFornecedor.setA2_EMAIL(bean.getConvenio().getEmail());
				cadFornecedor.setA2_END(bean.getConvenio().getEndereco());
				cadFornecedor.setA2_EST(bean.getConvenio().getCidade().getUf());
				cadFornecedor.setA2_ESTADO("");
				cadFornecedor.setA2_FAX(bean.getConvenio().getFax());
				cadFornecedor.setA2_INSCR(bean.getConvenio().getInscricaoEstadual());
				cadFornecedor.setA2_INSCRM(bean.getConvenio().getInscricaoMunicipal());
				cadFornecedor.setA2_LOJA("");
				cadFornecedor.setA2_MUN(bean.getConvenio().getCidade().getNome());
				cadFornecedor.setA2_N_CODJ(bean.getConvenio().getCodigo().toString());
				cadFornecedor.setA2_N_FILJ(bean.getFilial().getCodigo().toString());
				cadFornecedor.setA2_NOME(bean.getConvenio().getRazaoSocial());
				cadFornecedor.setA2_NR_END(bean.getConvenio().getNumeroEndereco());
				cadFornecedor.setA2_NREDUZ(bean.getConvenio().getRazaoSocial().length() > 30 ? bean.getConvenio().getRazaoSocial()
						.substring(0, 30) : bean.getConvenio().getRazaoSocial());
				cadFornecedor.setA2_NUMCON("");
				// PAIS is the only field in which the three branches of this method differ from
				// incluiFornecedor.
				cadFornecedor.setA2_PAIS("55");
				cadFornecedor.setA2_TEL(bean.getConvenio().getFone());
				cadFornecedor.setA2_TIPO(bean.getConvenio().getTipoPessoa());
			} else if (bean.getTipoCadastro().equalsIgnoreCase("P")) {

				cadFornecedor.setA2_AGENCIA("");
				cadFornecedor.setA2_BAIRRO(bean.getPaciente().getBairro().getDescricao());
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCep()));
				cadFornecedor.setA2_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getPaciente().getCpf()));
				cadFornecedor.setA2_COD(bean.getPaciente().getCodigo().toString());
				cadFornecedor.setA2_COD_MUN(bean.getPaciente().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadFornecedor.setA2_CODMUN("");
				cadFornecedor.setA2_COND("");
				cadFornecedor.setA2_CONTATO(bean.getPaciente().getNomePagador());
				cadFornecedor.setA2_CX_POST("");
				cadFornecedor.setA2_DDD(bean.getPaciente().getFone().substring(1, 3));
				cadFornecedor.setA2_EMAIL(bean.getPaciente().getEmail());
				cadFornecedor.setA2_END(bean.getPaciente().getEndereco());
				cadFornecedor.setA2_EST(bean.getPaciente().getCidade().getUf());
				cadFornecedor.setA2_ESTADO("");
				cadFornecedor.setA2_FAX(bean.getPaciente().getFax());
				cadFornecedor.setA2_INSCR(bean.getPaciente().getInscricaoEstadual());
				cadFornecedor.setA2_INSCRM("");
				cadFornecedor.setA2_LOJA("");
				cadFornecedor.setA2_MUN(bean.getPaciente().getCidade().getNome());
				cadFornecedor.setA2_N_CODJ(bean.getPaciente().getCodigo().toString());
				cadFornecedor.setA2_N_FILJ(bean.getFilial().getCodigo().toString());
				cadFornecedor.setA2_NOME(bean.getPaciente().getNome());
				cadFornecedor.setA2_NR_END(bean.getPaciente().getNumeroEndereco());
				cadFornecedor.setA2_NREDUZ(bean.getPaciente().getNome().length() > 30 ? bean.getPaciente().getNome().substring(0, 30)
						: bean.getPaciente().getNome());
				cadFornecedor.setA2_NUMCON("");
				cadFornecedor.setA2_PAIS("55");
				cadFornecedor.setA2_TEL(bean.getPaciente().getFone());
				cadFornecedor.setA2_TIPO(bean.getPaciente().getTipoPessoa());
			} else {
				cadFornecedor.setA2_AGENCIA("");
				cadFornecedor.setA2_BAIRRO(bean.getEntidade().getBairro().getDescricao());
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_BANCO("");
				cadFornecedor.setA2_CEP(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCep()));
				cadFornecedor.setA2_CGC(StringUtil.removeCaracteresNaoNumericos(bean.getEntidade().getCpfCnpj()));
				cadFornecedor.setA2_COD(bean.getEntidade().getCodigo().toString());
				cadFornecedor.setA2_COD_MUN(bean.getEntidade().getCidade().getCodigoIbge().toString().substring(2, 7));
				cadFornecedor.setA2_CODMUN("");
				cadFornecedor.setA2_COND("");
				cadFornecedor.setA2_CONTATO(bean.getEntidade().getNomeContato());
				cadFornecedor.setA2_CX_POST("");
				cadFornecedor.setA2_DDD(bean.getEntidade().getCelular().substring(1, 3));
				cadFornecedor.setA2_EMAIL(bean.getEntidade().getEmail());
				cadFornecedor.setA2_END(bean.getEntidade().getEndereco());
				cadFornecedor.setA2_EST(bean.getEntidade().getCidade().getUf());
				cadFornecedor.setA2_ESTADO("");
				cadFornecedor.setA2_FAX(bean.getEntidade().getFax());
				cadFornecedor.setA2_INSCR(bean.getEntidade().getInscricaoEstadual());
				cadFornecedor.setA2_INSCRM("");
				cadFornecedor.setA2_LOJA("");
				cadFornecedor.setA2_MUN(bean.getEntidade().getCidade().getNome());
				cadFornecedor.setA2_N_CODJ(bean.getEntidade().getCodigo().toString());
				cadFornecedor.setA2_N_FILJ(bean.getFilial().getCodigo().toString());
				cadFornecedor.setA2_NOME(bean.getEntidade().getRazaoSocial());
				cadFornecedor.setA2_NR_END(bean.getEntidade().getNumeroEndereco());
				cadFornecedor.setA2_NREDUZ(bean.getEntidade().getRazaoSocial().length() > 30 ? bean.getEntidade().getRazaoSocial()
						.substring(0, 30) : bean.getEntidade().getRazaoSocial());
				cadFornecedor.setA2_NUMCON("");
				cadFornecedor.setA2_PAIS("55");
				cadFornecedor.setA2_TEL(bean.getEntidade().getCelular());
				cadFornecedor.setA2_TIPO(bean.getEntidade().getTipoPessoa());
			}
			
			protheusWS._createCall();

			// The reply is handled as in the other supplier and customer methods: true on "ok",
			// otherwise a window and false.
			STRURETFORNECE retorno = protheusWS.NT_INCLUIFOR(cadFornecedor);
			String status = retorno.getC_STATUS();
			String[] descricao = retorno.getC_DESCRI();

			if (status.equalsIgnoreCase(OK)) {
				return true;
			} else {
				VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
				return false;
			}
		} catch (ServiceException | RemoteException | MalformedURLException e) {
			VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), "Exception ", new String[] { e.getMessage() });
			return false;
		}
		
	}

	/**
	 * Sends a payable through NT_INCLUIPAG and returns nothing; every outcome is reported in a
	 * window. If the first reply is not "ok", it registers the supplier with incluiFornecedor.
	 * When that succeeds, it resends the unchanged struct once and shows the second reply whatever
	 * its status.
	 */
	public static void incluiPagar() {
		try {
			NT_WSCLIFORLocator wsLocator = new NT_WSCLIFORLocator();
			NT_WSCLIFORSOAPStub protheusWS = new NT_WSCLIFORSOAPStub(new URL(wsLocator.getNT_WSCLIFORSOAPAddress()),
					null);
			STRUCADPAGAR cadPagar = new STRUCADPAGAR();
			
		
			// The branch code is set before the tipoCadastro test because it is the same for every
			// party type.
			cadPagar.setA2_N_FILJ(bean.getFilial().getCodigo().toString());

			// Only the party identification depends on tipoCadastro: the code, the full name, and
			// FORNECE, which is the patient's name or the convenio or entidade trade name from
			// getFantasia.
			if (bean.getTipoCadastro().equalsIgnoreCase("P")) {
				cadPagar.setA2_N_CODJ(bean.getPaciente().getCodigo().toString());
				cadPagar.setA2_NOME(bean.getPaciente().getNome());
				cadPagar.setE2_FORNECE(bean.getPaciente().getNome());
			} else if (bean.getTipoCadastro().equalsIgnoreCase("O")) {
				cadPagar.setA2_N_CODJ(bean.getConvenio().getCodigo().toString());
				cadPagar.setA2_NOME(bean.getConvenio().getRazaoSocial());
				cadPagar.setE2_FORNECE(bean.getConvenio().getFantasia());
			} else {
				cadPagar.setA2_N_CODJ(bean.getEntidade().getCodigo().toString());
				cadPagar.setA2_NOME(bean.getEntidade().getRazaoSocial());
				cadPagar.setE2_FORNECE(bean.getEntidade().getFantasia());
			}

			// The issue date and the due date both pass through getData and become eight digits. A
			// null getDataHora or getDataVencimento throws NullPointerException, which this catch
			// does not handle.
			cadPagar.setE2_EMISSAO(getData(bean.getDataHora()));
			cadPagar.setE2_LOJA("");
			cadPagar.setE2_NATUREZ("");
			cadPagar.setE2_NUM(bean.getCodigoDocumento());
			// The installment and the total are turned into text with toString, so they take
			// whatever form those types print. A null value throws before the request is sent.
			cadPagar.setE2_PARCELA(bean.getParcela().toString());
			cadPagar.setE2_PREFIXO(""); 
			cadPagar.setE2_SALDO(""); 
			cadPagar.setE2_TIPO(bean.getTipoDocumento());
			cadPagar.setE2_VALOR(bean.getValorTotal().toString());
			cadPagar.setE2_VENCORI("");
			cadPagar.setE2_VENCREA(getData(bean.getDataVencimento())); 
			cadPagar.setWS_RET("");

		

			// Prepared once on this stub. The retry below reuses the stub without preparing it
			// again.
			protheusWS._createCall();

			STRURETPAGAR retorno = protheusWS.NT_INCLUIPAG(cadPagar);
			String status = retorno.getC_STATUS();
			String[] descricao = retorno.getC_DESCRI();

			if (status.equalsIgnoreCase(OK)) {
				// Success also opens the window, so the user sees the "ok" reply with its
				// description lines.
				VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
			} else {
				// Cadastra o fornecedor e reenvia o título
				if(incluiFornecedor()){				
					// Resends the same cadPagar on the same stub. The bean has not changed,
					// because incluiFornecedor only reads it.
					retorno = protheusWS.NT_INCLUIPAG(cadPagar);
					// The second reply is shown directly: its status is not checked and no further
					// retry happens.
					VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), retorno.getC_STATUS(), retorno.getC_DESCRI());
				
				}else{
					// When the supplier registration fails, incluiFornecedor has already shown its
					// own window, so the user sees two: that one and this one with the payable's
					// original rejection.
					VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
				}
				
			}
		} catch (ServiceException | RemoteException | MalformedURLException e) {
			// Checked exceptions from either attempt, including the retry and the nested
			// incluiFornecedor call, end here with the message as the only description line.
			VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), "Exception", new String[] { e.getMessage() });
		}

	}

	/**
	 * Mirrors incluiPagar for receivables: it sends through NT_INCLUIREC, and on a non-"ok" reply
	 * it calls incluiCliente before one resend of the unchanged struct. Every outcome opens a
	 * window, and the method returns nothing.
	 */
	public static void incluirReceber() {
		try {
			NT_WSCLIFORLocator wsLocator = new NT_WSCLIFORLocator();
			NT_WSCLIFORSOAPStub protheusWS = new NT_WSCLIFORSOAPStub(new URL(wsLocator.getNT_WSCLIFORSOAPAddress()),
					null);
			STRUCADRECEBER cadReceber = new STRUCADRECEBER();

			// The branch code is common to all party types, so it is set before the tipoCadastro
			// test.
			cadReceber.setA1_N_FILJ(bean.getFilial().getCodigo().toString());

			if (bean.getTipoCadastro().equalsIgnoreCase("P")) {
				cadReceber.setA1_N_CODJ(bean.getPaciente().getCodigo().toString());
				cadReceber.setA1_NOME(bean.getPaciente().getNome());
				// CLIENTE gets the patient's name here, and the trade name from getFantasia for a
				// convenio or an entidade.
				cadReceber.setE1_CLIENTE(bean.getPaciente().getNome());
			} else if (bean.getTipoCadastro().equalsIgnoreCase("O")) {
				cadReceber.setA1_N_CODJ(bean.getConvenio().getCodigo().toString());
				cadReceber.setA1_NOME(bean.getConvenio().getRazaoSocial());
				cadReceber.setE1_CLIENTE(bean.getConvenio().getFantasia());
			} else {
				cadReceber.setA1_N_CODJ(bean.getEntidade().getCodigo().toString());
				cadReceber.setA1_NOME(bean.getEntidade().getRazaoSocial());
				cadReceber.setE1_CLIENTE(bean.getEntidade().getFantasia());
			}

			// Both dates pass through getData, so a null issue or due date throws
			// NullPointerException outside the caught exceptions.
			cadReceber.setE1_EMISSAO(getData(bean.getDataHora()));
			cadReceber.setE1_LOJA("");
			cadReceber.setE1_NATUREZ("");
			cadReceber.setE1_NUM(bean.getCodigoDocumento());
			cadReceber.setE1_PARCELA(bean.getParcela().toString());
			cadReceber.setE1_PRFIXO("");
			cadReceber.setE1_SALDO("");
			cadReceber.setE1_TIPO(bean.getTipoDocumento());
			// The total is sent as its toString text, the same conversion incluiPagar uses for the
			// payable value.
			cadReceber.setE1_VALOR(bean.getValorTotal().toString());
			cadReceber.setE1_VENCORI(""); 
			cadReceber.setE1_VENCREA(getData(bean.getDataVencimento()));
			cadReceber.setWS_RET("");

			// Prepared once on this stub. The resend below reuses it.
			protheusWS._createCall();

			// The reply has the same status and description shape as the payable reply.
			STRURETRECEBER retorno = protheusWS.NT_INCLUIREC(cadReceber);
			String status = retorno.getC_STATUS();
			String[] descricao = retorno.getC_DESCRI();

			if (status.equalsIgnoreCase(OK)) {
				// A successful send still opens the window, showing the service's "ok" and its
				// description lines.
				VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
			} else {
				// Cadastra o cliente e reenvia o título
				if (incluiCliente()) {
					// Resends the same cadReceber once the customer exists, on the same stub. The
					// second reply is displayed whether or not its status is "ok".
					retorno = protheusWS.NT_INCLUIREC(cadReceber);
					VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), retorno.getC_STATUS(), retorno.getC_DESCRI());

				}else{
					// incluiCliente has already shown its own failure window by this point, so
					// this adds a second window with the receivable's original rejection.
					VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), status, descricao);
				}
			}

		} catch (ServiceException | RemoteException | MalformedURLException e) {
			// Checked exceptions from the first send, the resend or the nested incluiCliente call
			// all end in this single window.
			VisualizarRetornoProtheus.novaInstancia(Laboratorio.getInstancia(), "Exception", new String[] { e.getMessage() });
		}
	}

	// Formata a data como yyyyMMdd
	private static String getData(Date date) {
		// Formats with slashes and then removes them, so the result is a four-digit year, a
		// two-digit month and a two-digit day run together. A new formatter is built on every call
		// and uses the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// getTime passes the millisecond count, which SimpleDateFormat.format accepts as a Number
		// and treats as the same instant. A null date throws NullPointerException here.
		String data = simpleDateFormat.format(date.getTime());
		// Every slash is removed, which leaves exactly eight digits for any year written with four
		// digits.
		data = data.replace("/", "");
		return data;
	}

}
