package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.BairroBean;
import evtevex.model.bean.cadastro.CidadeBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.util.ArrayList;

public class IntegracaoTecnospeed {

    private NotaFiscalBean notaBean = null;
    private PacienteBean paciente = null;
    private ConvenioBean convenio = null;
    /**
     * Starts as "", which none of "P", "E" or "O" match. Until it is set, getCpfCnpj and
     * getRazaoSocialTomador return "".
     */
    private String tipoCadastro = "";

    /**
     * Adds four tomador fields, each limited to its own list of standards, to the fields inherited
     * from Grupo. The constructor fixes the order of all of them in campos.
     */
    class GrupoTomadorServico extends Grupo {

        Campo docTomadorEstrangeiro = new Campo("DocTomadorEstrangeiro",
                TecnospeedUtil.TipoDado.TEXTO,
                    new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF},
                "documento do tomador estrangeiro", false);

        Campo tipoBairroTomador = new Campo("TipoBairroTomador",
                TecnospeedUtil.TipoDado.TEXTO,
                    new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF},
                "tipo de bairro do tomador", false);

        Campo tipoTelefoneTomador = new Campo("TipoTelefoneTomador",
                TecnospeedUtil.TipoDado.INTEIRO,
                    new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ISSWEB},
                "tipo de telefone do tomador", false);

        Campo cidadeEstrangeiraTomador = new Campo("CidadeEstrangeiraTomador",
                TecnospeedUtil.TipoDado.TEXTO,
                    new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.EQUIPLANO},
                "cidade estrangeira do tomador", false);

        public GrupoTomadorServico() {
            nomeGrupo = "TomadorServico";
            // Inherited and local fields are interleaved here. A field declared above but left out
            // of this array would not be part of campos.
            campos = new Campo[]{cpfCnpjTomador, razaoSocialTomador, 
                inscricaoMunicipalTomador, inscricaoEstadualTomador, 
                docTomadorEstrangeiro, tipoLogradouroTomador, 
                enderecoTomador, numeroTomador, complementoTomador, 
                tipoBairroTomador, bairroTomador, codigoCidadeTomador, 
                descricaoCidadeTomador, ufTomador, cepTomador, 
                dddTomador, telefoneTomador, tipoTelefoneTomador, 
                emailTomador, tipoDocumentoTomador, 
                descricaoDocumentoTomador, cidadeEstrangeiraTomador, 
                paisTomador};
        }
    }

    /**
     * Builds the TomadorServico group. When tipoCadastro is "O", convenio must be non-null. For
     * any other value the address, phone and e-mail come from paciente, so paciente must be
     * non-null even for "P". notaBean must be non-null for "P" and outside "O".
     */
    private String getTomadorServico(ArrayList<ErrosCampos> listaErros) {

        GrupoTomadorServico grupo = new GrupoTomadorServico();
        String cpfCnpj = getCpfCnpj();


        if (isConvenio()) {
            grupo.cpfCnpjTomador.setValor(cpfCnpj, convenio, null, "cnpjCpf", true);
        } else {
            grupo.cpfCnpjTomador.setValor(cpfCnpj, notaBean, null, "cpfPagador", true);
        }

        String razaSocialTomador = getRazaoSocialTomador();
        
        // The property name follows the source: "nomePagador" on notaBean for "P", "razaoSocial"
        // for "E" and "O".
        grupo.razaoSocialTomador.setValor(razaSocialTomador, 
                (isConvenio()) ? convenio : notaBean, null, 
                (tipoCadastro.equals("P") ? "nomePagador" : "razaoSocial"), true);

        // Municipal and state registrations come only from a convenio. Otherwise the value and
        // bean are both null.
        grupo.inscricaoMunicipalTomador.setValor(
                ((isConvenio()) ? convenio.getInscrMunicipal() : null), 
                (isConvenio()) ? convenio : null, null, "inscrMunicipal");

        grupo.inscricaoEstadualTomador.setValor(
                ((isConvenio()) ? convenio.getInscrEstadual() : null), 
                (isConvenio()) ? convenio : null, null, "inscrEstadual");

        // Fields with no source in this system are still set, with null values, before the group
        // is assembled.
        grupo.docTomadorEstrangeiro.setValor(null, null, null, null);

        grupo.tipoLogradouroTomador.setValor(
                (isConvenio()) ? convenio.getTipoLogradouro() : paciente.getTipoLogradouro(), 
                (isConvenio()) ? convenio : paciente, null, "tipoLogradouro");

        grupo.enderecoTomador.setValor(
                (isConvenio()) ? convenio.getEndereco() : paciente.getEndereco(), 
                (isConvenio()) ? convenio : paciente, null, "endereco", true);

        String numero = null;
        // numero stays null unless paciente or convenio has a non-empty number. The value is then
        // read from whichever source isConvenio selects.
        if ( (paciente != null && !Funcoes.textoVazio(paciente.getNumeroEndereco()) && paciente.getNumeroEndereco() != null) || 
                (convenio != null && !Funcoes.textoVazio(convenio.getNumeroEndereco()) && convenio.getNumeroEndereco() != null) ) {
            numero = (isConvenio()) ? convenio.getNumeroEndereco() : paciente.getNumeroEndereco();
        }

        grupo.numeroTomador.setValor(numero, 
                (isConvenio()) ? convenio : paciente, null, "numeroEndereco", true);

        grupo.complementoTomador.setValor(
                (isConvenio()) ? convenio.getComplemento() : paciente.getComplemento(), 
                (isConvenio()) ? convenio : paciente, null, "complemento");

        grupo.tipoBairroTomador.setValor(null, null, null, null);

        // null when the source has no bairro.
        String bairro = (isConvenio()) ? ((convenio.getBairro() == null) ? null : convenio.getBairro().getDescricao()) : 
                ((paciente.getBairro() == null) ? null : paciente.getBairro().getDescricao());
       
        // When the source has no bairro, a new empty BairroBean is passed instead of null, so
        // setValor always gets a bean. The owning convenio or paciente goes along as beanPai.
        AbstractThreadBean bean = (isConvenio()) ? (convenio.getBairro() == null) ? new BairroBean() : convenio.getBairro() : 
                (paciente.getBairro() == null) ? new BairroBean() : paciente.getBairro();

        // The convenio or paciente that owns the bairro and city is passed as beanPai for those
        // fields.
        AbstractThreadBean beanPai = (isConvenio()) ? convenio : paciente;
        
        grupo.bairroTomador.setValor(bairro, bean, beanPai, "descricao");

        Integer codigoMunicipio = (isConvenio()) ? ((convenio.getCidade() == null) ? null : convenio.getCidade().getCodigoIbge()) : 
                ((paciente.getCidade() == null) ? null : paciente.getCidade().getCodigoIbge());

        // One city bean, or an empty CidadeBean when there is none, is shared by the IBGE code,
        // name and UF fields. Those three values are null together when the source has no city.
        AbstractThreadBean beanCidade = (isConvenio()) ? (convenio.getCidade() == null) ? new CidadeBean() : convenio.getCidade() : 
                (paciente.getCidade() == null) ? new CidadeBean() : paciente.getCidade();

        grupo.codigoCidadeTomador.setValor(codigoMunicipio, beanCidade, beanPai, "codigoIbge", true);

        String descricaoMunicipio = (isConvenio()) ? (convenio.getCidade() == null) ? null : convenio.getCidade().getNome() : 
                ((paciente.getCidade() == null) ? null : paciente.getCidade().getNome());

        grupo.descricaoCidadeTomador.setValor(descricaoMunicipio, beanCidade, beanPai, "nome", true);

        String uf = (isConvenio()) ? (convenio.getCidade() == null) ? null : convenio.getCidade().getUf() : 
                ((paciente.getCidade() == null) ? null : paciente.getCidade().getUf());
       
        grupo.ufTomador.setValor(uf, beanCidade, beanPai, "uf", true);

        // Every hyphen is removed in both branches, so "12345-678" becomes "12345678". An empty
        // CEP is sent as null.
        String cep = (isConvenio()) ? ((Funcoes.textoVazio(convenio.getCep())) ? null : convenio.getCep().replace("-", "")) : 
                ((Funcoes.textoVazio(paciente.getCep())) ? null : paciente.getCep().replaceAll("-", ""));

        grupo.cepTomador.setValor(cep, 
                (isConvenio()) ? convenio : paciente, null, "cep");

        String telefonePessoaFisica = "";

        // The patient's fone is used unless nothing is left after stripping "(", ")" and "-". For
        // example, "( ) -" counts as empty, and the celular is used instead.
        if (!isConvenio()) {
            telefonePessoaFisica = (Funcoes.textoVazio(
                    StringUtil.limpaString(paciente.getFone(), new String[]{"(", ")", "-"}))) ? 
                paciente.getCelular() : paciente.getFone();
        }

        String foneCompleto = (isConvenio()) ? convenio.getFone() : telefonePessoaFisica;
        // ddd and fone default to 0, not null, when no usable phone is found.
        Integer ddd = 0;
        Integer fone = 0;
        String auxFone = StringUtil.limpaString(foneCompleto, new String[]{"(", ")", "-"});

        // Numbers written with "(" are split by Funcoes.getDDD and getTelefone. Without "(", a
        // stripped value longer than 8 characters is split by position: "11987654321" gives ddd 11
        // and fone 987654321. Values of 8 characters or fewer leave both at 0.
        if (!Funcoes.textoVazio(foneCompleto) && foneCompleto.contains("(") && !Funcoes.textoVazio(auxFone)) {
            ddd = Funcoes.getDDD(foneCompleto);
            fone = Funcoes.getTelefone(foneCompleto);
        } else if (!Funcoes.textoVazio(auxFone) && auxFone.length() > 8) {
                // Only "(", ")" and "-" are stripped, so any other character, such as a space or a
                // dot, makes parseInt throw NumberFormatException. So does a remainder above
                // 2147483647, for example the 10-digit part of a 12-digit value.
                ddd = Integer.parseInt(auxFone.substring(0, 2));
                fone = Integer.parseInt(auxFone.substring(2));
         }

        // No bean or property is given, because the DDD is derived from the phone text rather than
        // read from a field.
        grupo.dddTomador.setValor(ddd, null, null, null);

        grupo.telefoneTomador.setValor(fone, 
                (isConvenio()) ? convenio : paciente, null, "fone");

        grupo.tipoTelefoneTomador.setValor(null, null, null, null);

        String email = (isConvenio()) ? convenio.getEmail1() : paciente.getEmail();

        if (!Funcoes.textoVazio(email)) {

            // Only the first entry of a list separated by ";", "," or space is sent. If explode
            // returns null, the whole string is kept.
            ArrayList<String> listaEmails = StringUtil.explode(email, ";, ");

            if (listaEmails != null) {
                email = listaEmails.get(0);
            }

        }

        grupo.emailTomador.setValor(email, 
                (isConvenio()) ? convenio : paciente, null, (isConvenio()) ? "email1" : "email");

        // Exactly 11 characters selects the CPF code. Any other length, including 14 or an empty
        // document, selects the CNPJ code.
        grupo.tipoDocumentoTomador.setValor(Integer.valueOf((cpfCnpj.length() == 11) ? TecnospeedUtil.TipoDocumentoTomador.CPF.getCodigo() : 
            TecnospeedUtil.TipoDocumentoTomador.CNPJ.getCodigo()), null, null, null);

        grupo.descricaoDocumentoTomador.setValor(null, null, null, null);

        grupo.cidadeEstrangeiraTomador.setValor(null, null, null, null);

        grupo.paisTomador.setValor(null, null, null, null);


       return getValorGrupo(listaErros, grupo);
    }

    /**
     * Only "O" counts as convenio. "P", "E", the initial "" and any other value take the paciente
     * branches.
     */
    private boolean isConvenio() {
        return tipoCadastro.equals("O");
    }

    /**
     * Strips ".", "-" and "/", so "123.456.789-09" becomes "12345678909". For "E", the patient's
     * CNPJ wins over the CPF when it is not empty. Any type other than "P", "E" or "O" returns "".
     */
    private String getCpfCnpj() {

        String numDoc = "";

        if (tipoCadastro.equals("P")) {
            numDoc = StringUtil.limpaString(notaBean.getCpfPagador(), new String[]{".", "-", "/"});
        } else if (tipoCadastro.equals("E")) {
            numDoc = (!Funcoes.textoVazio(paciente.getCnpj())) ? 
                StringUtil.limpaString(paciente.getCnpj(), new String[]{".", "-", "/"}) : 
                StringUtil.limpaString(paciente.getCpf(), new String[]{".", "-", "/"});
        } else if (tipoCadastro.equals("O")) {
            numDoc = StringUtil.limpaString(convenio.getCnpjCpf(), new String[]{".", "-", "/"});
        }

        return numDoc;

    }

    /**
     * tipoCadastro holds one value, so at most one of the three appends adds text. Any other type
     * yields "".
     */
    private String getRazaoSocialTomador() {
        StringBuilder razao = new StringBuilder();
        razao.append((isConvenio()) ? convenio.getRazaoSocial() : "");
        razao.append((tipoCadastro.equals("E") ? paciente.getRazaoSocial() : ""));
        razao.append((tipoCadastro.equals("P") ? notaBean.getNomePagador() : ""));
        
        return razao.toString();
     }

    /**
     * The three intermediary fields are each limited to a wider set of standards than the tomador
     * fields.
     */
    class GrupoIntermediarioServico extends Grupo {        
        Campo cpfCnpjIntermediario = new Campo("CpfCnpjIntermediario",
                TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, 
                    TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, 
                    TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, 
                    TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, 
                    TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "CPF/CNPJ do intermediário");
        
        Campo inscricaoMunicipalIntermediario = new Campo("InscricaoMunicipalIntermediario",
                TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2,
                    TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, 
                    TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, 
                    TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, 
                    TecnospeedUtil.Padrao.DEVEL}, "inscrição municipal do intermediário");
        
        Campo razaoSocialIntermediario = new Campo("RazaoSocialIntermediario",
                TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2,
                    TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI,
                    TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.TECSYSTEM, 
                    TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "razão social do intermediário");

        public GrupoIntermediarioServico() {
            nomeGrupo = "IntermediarioServico";
            campos = new Campo[]{cpfCnpjIntermediario, inscricaoMunicipalIntermediario, razaoSocialIntermediario};
        }
    }

    /**
     * Every intermediary field is set to null. The group is still passed to getValorGrupo with the
     * same error list.
     */
    private String getIntermediarioServico(ArrayList<ErrosCampos> listaErros) {

        GrupoIntermediarioServico grupo = new GrupoIntermediarioServico();

        grupo.cpfCnpjIntermediario.setValor(null, null, null, null);

        grupo.inscricaoMunicipalIntermediario.setValor(null, null, null, null);

        grupo.razaoSocialIntermediario.setValor(null, null, null, null);

        return getValorGrupo(listaErros, grupo);
    }

    /**
     * Replaced-NFSe group; its number and issue date belong only to TECNOSPEED and DSF.
     */
    class GrupoNFSeSubstituida extends Grupo {
        
        Campo numeroNfseSubstituida = new Campo("NumeroNfseSubstituida",
                TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "número da NFSe substituída");
        
        Campo dataEmissaoNfseSubstituida = new Campo("DataEmissaoNfseSubstituida",
                TecnospeedUtil.TipoDado.DATA,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, 
                "data de emissão da NFSe substituída");
        
        public GrupoNFSeSubstituida() {
            nomeGrupo = "NFSeSubstituida";
            campos = new Campo[]{numeroNfseSubstituida, dataEmissaoNfseSubstituida};
        }
        
    }
    
    /**
     * Both fields are always null here.
     */
    private String getNFSeSubstituida(ArrayList<ErrosCampos> listaErros) {
        
        GrupoNFSeSubstituida grupo = new GrupoNFSeSubstituida();

        grupo.numeroNfseSubstituida.setValor(null, null, null, null);

        grupo.dataEmissaoNfseSubstituida.setValor(null, null, null, null);
        
        return getValorGrupo(listaErros, grupo);
    }
    
    /**
     * Construction group; CodigoObra also lists SIGISS, which Art does not.
     */
    class GrupoConstrucaoCivil extends Grupo {
        Campo codigoObra = new Campo("CodigoObra",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED,
                    TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2,
                    TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.FIORILLI,
                    TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, 
                    TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS,
                    TecnospeedUtil.Padrao.DEVEL}, "código da obra");
        
        Campo art = new Campo("Art", 
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, 
                    TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2,
                    TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.FIORILLI,
                    TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, 
                    TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, 
                "ART");
        
        public GrupoConstrucaoCivil() {
            nomeGrupo = "ConstrucaoCivil";
            campos = new Campo[]{codigoObra, art};
        }
    }
    
    /**
     * Both construction fields are always null here.
     */
    private String getConstrucaoCivil(ArrayList<ErrosCampos> listaErros) {
        
        GrupoConstrucaoCivil grupo = new GrupoConstrucaoCivil();

        grupo.codigoObra.setValor(null, null, null, null);

        grupo.art.setValor(null, null, null, null);

        return getValorGrupo(listaErros, grupo);
    }

    /**
     * Deduction group. PercentualDeduzir and ValorTotalReferencia are typed MONETARIO.
     * JustificativaDeducao belongs to EQUIPLANO, while the other six belong to DSF.
     */
    class GrupoDeducaoServico extends Grupo {
        
        Campo deducaoPor = new Campo("DeducaoPor",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF},
                "dedução por");
        
        Campo tipoDeducao = new Campo("TipoDeducao",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "tipo de dedução");
        
        Campo percentualDeduzir = new Campo("PercentualDeduzir",
                TecnospeedUtil.TipoDado.MONETARIO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "percentual a deduzir");
        
         Campo cpfCNPJReferencia = new Campo("CPFCNPJReferencia",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "CPF/CNPJ de referência");
        
         Campo numeroNfReferencia = new Campo("NumeroNfReferencia",
                TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "número da NF de referência");
         
         Campo valorTotalReferencia = new Campo("ValorTotalReferencia",
                TecnospeedUtil.TipoDado.MONETARIO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "valor total de referência");
         
         Campo justificativaDeducao = new Campo("JustificativaDeducao",
                TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.EQUIPLANO},
                "justificativa de dedução");
         
         public GrupoDeducaoServico() {
            nomeGrupo = "DeducaoServico";
            campos = new Campo[]{deducaoPor, tipoDeducao, percentualDeduzir, 
                cpfCNPJReferencia, numeroNfReferencia, valorTotalReferencia, 
                justificativaDeducao};
        }
        
    }
    
}
