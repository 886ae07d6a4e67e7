/*
 * Turns a NotaFiscalBean and an eNotas configuration into a NotaServicoEnotasDto. converter first
 * calls preencherBean, which stores the note and its tipoCadastro and loads the patient or
 * convênio record, the service record and the filial into instance fields. The client, address and
 * service converters then read those fields, choosing the patient or convênio data by
 * tipoCadastro, and converter adds the note-level values before calling the builder. Because every
 * helper reads the fields, preencherBean must run first, and one instance holds the data of the
 * most recent call.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.converter;

import evtevex.comum.Tipos;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ClienteEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ConfiguracaoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.EnderecoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.NotaServicoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ServicoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class NotaFiscalBeanParaNotaServicoEnotasDto {


    /**
     * Set by preencherBean on each call. The other converters read amounts and payer data from it.
     */
    private NotaFiscalBean notaBean;
    /**
     * Selects the data source: "P" and "E" read the patient record, "O" reads the convênio, and
     * getTelefone, getCep and the address helpers treat any value other than "O" like a patient.
     */
    private String tipoCadastro;
    /**
     * Filled from ServicoService only when the note carries a service. preencherBean never clears
     * this field or the three below, so a branch that is skipped or fails keeps whatever an
     * earlier call stored.
     */
    private ServicoBean servico = null;
    private PacienteBean paciente = null;
    private ConvenioBean convenio = null;
    private FilialBean filialBean = null;

    /**
     * Builds the full request DTO. The client, address and service parts come from helpers that
     * depend on the fields preencherBean fills, so that call has to come first.
     */
    public NotaServicoEnotasDto converter(
            ConfiguracaoEnotasDto configuracaoEnotas,
            NotaFiscalBean notaBean) {


        preencherBean(notaBean);

        ClienteEnotasDto clienteEnotas = converterCliente();
        EnderecoEnotasDto endereco = converterEndereco();
        ServicoEnotasDto servicoEnotas = converterServico(configuracaoEnotas);

        String empresaId = configuracaoEnotas.getEmpresaID();
        // The configuration flag picks the environment name: true gives "Producao" and false gives
        // "Homologacao".
        String ambienteEmissao = configuracaoEnotas.getAmbienteProducao() ? "Producao" : "Homologacao";
        String serieRps = notaBean.getSerie() == null ? "" : notaBean.getSerie().getCodigo();
        // Email delivery is requested only when converterCliente found a non-blank address.
        Boolean enviaPorEmail = !Funcoes.textoVazio(clienteEnotas.getEmail());
        Double valorTotal = notaBean.getServico().getValor();
        // Only a positive deduction is sent. Zero or a negative BigDecimal becomes 0.0.
        Double valorDeducoes = notaBean.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0 ? notaBean.getValorDeducoes().doubleValue() : 0.0;
        // A null or non-positive unconditional discount becomes 0.0.
        Double valorDesconto = notaBean.getValorDescontoIncondicionado() != null && notaBean.getValorDescontoIncondicionado().doubleValue() > 0 ? notaBean.getValorDescontoIncondicionado().doubleValue() : 0.0;
        String naturezaOperacao = "";
        Long numeroRps = notaBean.getNumeroRps();
        // Line breaks become pipes, so "linha1\nlinha2" is sent as "linha1|linha2". A blank
        // observation becomes "".
        String observacao = !Funcoes.textoVazio(notaBean.getObservacao()) ? notaBean.getObservacao().replace("\n", "|") : "";

        return new NotaServicoEnotasDto
                .Builder(empresaId, ambienteEmissao, serieRps, enviaPorEmail, clienteEnotas, endereco, servicoEnotas, valorTotal)
                .deducoes(valorDeducoes)
                .descontos(valorDesconto)
                .naturezaOperacao(naturezaOperacao)
                .numeroRps(numeroRps)
                .observacoes(observacao)
                .build();

    }

    /**
     * Loads the related records through the service classes, keyed by filial and record codes. It
     * reads tipoCadastro before anything else because that value decides whether the patient or
     * the convênio is fetched.
     */
    private void preencherBean(NotaFiscalBean notaBean) {

        this.notaBean = notaBean;
        this.tipoCadastro = notaBean.getTipoCadastro();

        try {
            // For "P" and "E" the patient is looked up by the patient's own filial code and
            // patient code, both passed as strings. Any other type goes to the convênio branch.
            if (tipoCadastro.equals("P") || tipoCadastro.equals("E"))
                this.paciente = (PacienteBean) (new PacienteService()).get(notaBean.getPaciente().getFilial().getCodigo().toString(),
                        notaBean.getPaciente().getCodigo().toString());
            else {
                // The convênio is looked up by a map with the note's filial code and the convênio
                // code.
                HashMap<String, Object> map = new HashMap<>();
                map.put("fil_codigo", notaBean.getFilial().getCodigo());
                map.put("con_codigo", notaBean.getConvenio().getCodigo());
                this.convenio = (ConvenioBean) (new ConvenioService().getBean(map));
            }

            // The service is looked up under the filial stored on the service VO, not the note's
            // filial.
            if (notaBean.getServico() != null && notaBean.getServico().getServico() != null) {
                ServicoVO aux = notaBean.getServico().getServico();
                HashMap<String, Object> map = new HashMap<>();
                map.put("fil_codigo", aux.getFilial().getCodigo());
                map.put("svc_codigo", aux.getCodigo());
                this.servico = (ServicoBean) (new ServicoService().getBean(map));
            }
            // The filial is loaded by the note's filial code. It supplies the CNAE and the default
            // place of service. If an earlier lookup throws, the catch skips this line.
            this.filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo()));

        } catch (Exception e) {
            // falhas na consulta deixam os dados sem preencher
        }

    }

    /**
     * Builds the client with the helpers below, each of which branches on tipoCadastro.
     */
    private ClienteEnotasDto converterCliente() {

        String tipoPessoa = getTipoPessoa();
        String cpfCnpj = getCpfCnpj();
        String email = getEmail();
        String inscricaoEstadual = getInscricaoEstadual();
        // Only "O" sends a municipal registration, taken from the convênio. Other types send "".
        String inscricaoMunicipal = this.tipoCadastro.equals("O") ? this.convenio.getInscrMunicipal() : "";
        String nome = getNome();
        String telefone = getTelefone();

        return new ClienteEnotasDto.Builder(tipoPessoa, cpfCnpj)
                .email(email)
                .inscricaoEstadual(inscricaoEstadual)
                .inscricaoMunicipal(inscricaoMunicipal)
                .nome(nome)
                .telefone(telefone)
                .build();

    }

    /**
     * The three appends each add text only when their type matches, so at most one piece is added:
     * the patient's razão social for "E", the payer name stored on the note for "P", or the
     * convênio's razão social for "O". Any other type gives "".
     */
    private String getNome() {
        StringBuilder nome = new StringBuilder("");

        nome.append(this.tipoCadastro.equals("E") ? this.paciente.getRazaoSocial() : "");
        nome.append(this.tipoCadastro.equals("P") ? this.notaBean.getNomePagador() : "");
        nome.append(this.tipoCadastro.equals("O") ? this.convenio.getRazaoSocial() : "");

        return nome.toString();
    }

    /**
     * Works the same way as getNome: "E" gives the patient's IE, "O" gives the convênio's state
     * registration, with null turned into "". "P" and other types give "".
     */
    private String getInscricaoEstadual() {

        StringBuilder ie = new StringBuilder("");

        ie.append(this.tipoCadastro.equals("E") ? Objects.toString(this.paciente.getIe(), "") : "");
        ie.append(this.tipoCadastro.equals("O") ? Objects.toString(this.convenio.getInscrEstadual(), "") : "");

        return ie.toString();

    }

    private String getCpfCnpj() {

        String cpfCnpj = "";

        if (this.tipoCadastro.equals("E")) {

            // For "E" the CNPJ is used when it is not blank, otherwise the CPF. In both cases the
            // dots, dashes and slashes are removed through StringUtil.limpaString.
            cpfCnpj = !Funcoes.textoVazio(this.paciente.getCnpj()) ?
                    StringUtil.limpaString(this.paciente.getCnpj(), new String[]{".", "-", "/"}) :
                    StringUtil.limpaString(this.paciente.getCpf(), new String[]{".", "-", "/"});

        }

        if (this.tipoCadastro.equals("P")) {

            cpfCnpj = StringUtil.limpaString(this.notaBean.getCpfPagador(), new String[]{".", "-", "/"});

        }

        if (this.tipoCadastro.equals("O")) {

            cpfCnpj = StringUtil.limpaString(this.convenio.getCnpjCpf(), new String[]{".", "-", "/"});

        }

        return cpfCnpj;

    }

    /**
     * Starts from "F". "E" becomes "J" when the patient has a non-blank CNPJ, and "O" is always
     * "J". This matches the choice of CNPJ or CPF in getCpfCnpj.
     */
    private String getTipoPessoa() {

        String tipoPessoa = "F";

        if (this.tipoCadastro.equals("E")) {

            tipoPessoa = !Funcoes.textoVazio(this.paciente.getCnpj()) ? "J" : "F";

        }

        if (this.tipoCadastro.equals("O")) {

            tipoPessoa = "J";

        }

        return tipoPessoa;
    }

    private String getEmail() {

        StringBuilder email = new StringBuilder("");

        // Both "E" and "P" read the patient's email, while "O" reads the convênio's first email
        // field. Null becomes "".
        email.append(this.tipoCadastro.equals("E") || this.tipoCadastro.equals("P") ? Objects.toString(this.paciente.getEmail(), "") : "");
        email.append(this.tipoCadastro.equals("O") ? Objects.toString(this.convenio.getEmail1(), "") : "");

        String mail = "";

        if (!Funcoes.textoVazio(email.toString())) {

            // The text is split through StringUtil.explode with the delimiter argument ";, ", and
            // only the first element is kept, so at most one address is sent.
            ArrayList<String> arrayMail = StringUtil.explode(email.toString(), ";, ");

            if (!arrayMail.isEmpty())
                mail = arrayMail.get(0);

        }

        return mail;

    }

    private String getTelefone() {

        String telefone = "";

        // The patient's phone is preferred, and the mobile number is used when the phone is blank.
        // Every type other than "E" and "P" uses the convênio's phone.
        if (this.tipoCadastro.equals("E") || this.tipoCadastro.equals("P"))
            telefone = !Funcoes.textoVazio(this.paciente.getFone()) ? this.paciente.getFone() : this.paciente.getCelular();
        else {
            telefone = this.convenio.getFone();
        }

        return telefone;
    }

    //###################################
    //###################################
    // - METODOS DE INSTANCIA DE ENDERECOS
    //###################################
    //###################################

    private EnderecoEnotasDto converterEndereco() {

        String uf = getUf();
        String cidade = getCidade();
        String bairro = getBairro();
        String complemento = this.tipoCadastro.equals("O") ? this.convenio.getComplemento() : this.paciente.getComplemento();
        String cep = getCep();
        String tipoLogradouro = this.tipoCadastro.equals("O") ? this.convenio.getTipoLogradouro() : this.paciente.getTipoLogradouro();
        // The logradouro type code is turned into its description by
        // Tipos.tipoLogradouroDescricao.
        String descricaLogradouro = Tipos.tipoLogradouroDescricao(tipoLogradouro);
        String logradouro = this.tipoCadastro.equals("O") ? this.convenio.getEndereco() : this.paciente.getEndereco();
        String numero = getNumero();
        // The type description and the street name are joined with a space. If either is blank the
        // whole street is sent as "".
        String logradouroCompleto = (!Funcoes.textoVazio(logradouro) && !Funcoes.textoVazio(descricaLogradouro)) ? descricaLogradouro.concat(" ").concat(logradouro) : "";

        return new EnderecoEnotasDto.Builder(uf, cidade, logradouroCompleto, numero, bairro, cep)
                .complemento(complemento)
                .build();

    }

    private String getCep() {
        String cep = "";

        // Only the dash is removed, so "12345-678" becomes "12345678". A blank CEP gives null, not
        // "".
        if (this.tipoCadastro.equals("O"))
            cep = Funcoes.textoVazio(this.convenio.getCep()) ? null : this.convenio.getCep().replace("-", "");
        else
            cep = Funcoes.textoVazio(this.paciente.getCep()) ? null : this.paciente.getCep().replace("-", "");


        return cep;
    }

    private String getBairro() {

        String bairro = "";

        if (this.tipoCadastro.equals("O")) {

            // A missing bairro gives "". Otherwise its description is used.
            bairro = this.convenio.getBairro() == null ? "" : this.convenio.getBairro().getDescricao();

        } else {

            bairro = this.paciente.getBairro() == null ? "" : this.paciente.getBairro().getDescricao();

        }

        return bairro;
    }

    private String getCidade() {

        String cidade = "";

        if (this.tipoCadastro.equals("O")) {

            // The city is sent as its IBGE code turned into a string. A missing city gives "".
            cidade = this.convenio.getCidade() == null ? "" : this.convenio.getCidade().getCodigoIbge().toString();

        } else {

            cidade = this.paciente.getCidade() == null ? "" : this.paciente.getCidade().getCodigoIbge().toString();

        }

        return cidade;

    }

    /**
     * The UF comes from the same city object as getCidade, so both are "" when the city is
     * missing.
     */
    private String getUf() {

        String uf = "";

        if (this.tipoCadastro.equals("O")) {

            uf = this.convenio.getCidade() == null ? "" : this.convenio.getCidade().getUf();

        } else {

            uf = this.paciente.getCidade() == null ? "" : this.paciente.getCidade().getUf();

        }

        return uf;
    }

    /**
     * Returns null unless a number is found.
     */
    private String getNumero() {
        String numero = null;

        // The guard passes when either record is loaded and has a non-blank number. The ternary
        // then picks the record by tipoCadastro.
        if ((this.paciente != null && !Funcoes.textoVazio(this.paciente.getNumeroEndereco()) && this.paciente.getNumeroEndereco() != null)
                || (this.convenio != null && !Funcoes.textoVazio(this.convenio.getNumeroEndereco()) && this.convenio.getNumeroEndereco() != null))
            numero = this.tipoCadastro.equals("E") || this.tipoCadastro.equals("P") ? this.paciente.getNumeroEndereco() : this.convenio.getNumeroEndereco();

        return numero;
    }

    //###################################
    //###################################
    // - METODOS DE INSTANCIA DE NOTA
    //###################################
    //###################################

    private ServicoEnotasDto converterServico(ConfiguracaoEnotasDto configuracao) {

        // The ISS counts as withheld at source only when the withheld value is above zero.
        boolean issRetidoFonte = this.notaBean.getValorISSRetido() > 0 ? true : false;
        String descricao = servico.getDescricao();
        String cnae = !Funcoes.textoVazio(filialBean.getCodigoCnae()) ? filialBean.getCodigoCnae() : "";
        String descricaoServicoMunicipio = servico.getDescricao();
        String municipioPrestacaoServico = getMunicipioPrestacaoServico();
        String ufPrestacaoServico = getUFPrestacaoServico();
        // When the configuration says to ignore the format, the municipal tax code is sent as
        // stored. Otherwise padronizarCodigo keeps only its digits. The item of the LC 116 list on
        // the next line follows the same rule with its own flag.
        String codigoServicoMunicipio = configuracao.getIgnorarFormatoTributacao() ? servico.getCodigoTributacaoMunicipio() : padronizarCodigo(servico.getCodigoTributacaoMunicipio());
        String itemListaServico = configuracao.getIgnorarFormatoListaServico() ? servico.getItemLista() : padronizarCodigo(servico.getItemLista());
        // A positive withheld ISS percentage takes priority. Otherwise the note's normal ISS
        // percentage is used: 2.0 withheld gives 2.0, and 0 withheld falls back to issPercentual.
        Double aliquotaIss = this.notaBean.getPercentualISSRetido().doubleValue() > 0 ? this.notaBean.getPercentualISSRetido() : this.notaBean.getIssPercentual();
        // Each withheld federal amount on this line and the next four is sent only when it is
        // positive, otherwise as 0.0.
        Double valorCofins = this.notaBean.getValorCofinsRetido().doubleValue() > 0 ? this.notaBean.getValorCofinsRetido().doubleValue() : 0.0;
        Double valorCsll = this.notaBean.getValorCsllRetido().doubleValue() > 0 ? this.notaBean.getValorCsllRetido().doubleValue() : 0.0;
        Double valorInss = this.notaBean.getValorInssRetido().doubleValue() > 0 ? this.notaBean.getValorInssRetido().doubleValue() : 0.0;
        Double valorIr = this.notaBean.getValorIrrfRetido().doubleValue() > 0 ? this.notaBean.getValorIrrfRetido().doubleValue() : 0.0;
        Double valorPis = this.notaBean.getValorPisRetido().doubleValue() > 0 ? this.notaBean.getValorPisRetido().doubleValue()  : 0.0;

        return new ServicoEnotasDto.Builder(descricao, issRetidoFonte, codigoServicoMunicipio)
                .aliquotaIss(aliquotaIss)
                .cnae(cnae)
                .descricaoServicoMunicipio(descricaoServicoMunicipio)
                .itemListaServicoLC116(itemListaServico)
                .municipioPrestacaoServico(municipioPrestacaoServico)
                .ufPrestacaoServico(ufPrestacaoServico)
                .valorCofins(valorCofins)
                .valorCsll(valorCsll)
                .valorInss(valorInss)
                .valorIr(valorIr)
                .valorPis(valorPis)
                .build();
    }

    /**
     * Keeps only the digits, so "04.03" becomes "0403". A blank code gives "".
     */
    private String padronizarCodigo(String codigo) {
        return Funcoes.textoVazio(codigo) ? "" : codigo.replaceAll("[^0-9]", "");
    }

    /**
     * When the service's tributação code matches TecnospeedUtil's TRIBUTAVEL_FORA_MUNICIPIO code
     * (compared as text, ignoring case) and a convênio is loaded, the place of service is the
     * convênio's city as an IBGE code. Otherwise it is the filial's city. A missing city gives "".
     */
    private String getMunicipioPrestacaoServico() {
        if (servico.getTipoTributacao() != null && servico.getTipoTributacao().equalsIgnoreCase(String.valueOf(TecnospeedUtil.Tributacao.TRIBUTAVEL_FORA_MUNICIPIO.getCodigo())) && null != convenio)
            return convenio.getCidade() == null ? "" : convenio.getCidade().getCodigoIbge().toString();
        else
            return filialBean.getCidade() == null ? "" : filialBean.getCidade().getCodigoIbge().toString();
    }

    /**
     * Uses the same rule as getMunicipioPrestacaoServico, so the UF always comes from the same
     * city as the municipality.
     */
    private String getUFPrestacaoServico() {
        if (servico.getTipoTributacao() != null && servico.getTipoTributacao().equalsIgnoreCase(String.valueOf(TecnospeedUtil.Tributacao.TRIBUTAVEL_FORA_MUNICIPIO.getCodigo())) && null != convenio)
            return convenio.getCidade() == null ? "" : convenio.getCidade().getUf();
        else
            return filialBean.getCidade() == null ? "" : filialBean.getCidade().getUf();
    }
}
