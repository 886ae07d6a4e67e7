/*
 * Holds every value printed on one sample-tube label: patient, requisition, material, container,
 * sector, insurer, product-inspection and hospital-location data. The long constructor copies each
 * argument into a field. It derives only the exam text that marks special preparation, and it
 * resets the support identification to an empty string. Callers read the data directly from the
 * public fields, through the getters and setters, or by name through getValue, which reflects over
 * the declared fields and so reaches private ones too. The conservation fields have no constructor
 * parameter and stay null until their setters are called.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.lang.reflect.Field;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * Classe principal da etiqueta
 * 
 */
public class Etiqueta {

    public String codigoPaciente;
    public String codigoTubo;
    public String identificacao_apoio;
    public String codigosExames;
    /**
     * Starts as an empty string but is always overwritten in the constructor, either with the raw
     * exam codes or with the marked form.
     */
    public String exameIdentificaPreparoEspecial = "";
    public int codigoMaterial;
    public String descricaoMaterial;
    public String abreviaturaMaterial;
    public int qtde;
    /**
     * The 0.0 defaults here and on the other volume and quantity fields are always replaced by
     * constructor arguments.
     */
    public double volumeUtilizadoRecipiente = 0.0f;
    public double capacidadeRecipiente = 0.0f;
    public String codigoRequisicao;
    public String codigoPrincipalMultiGuiaRequisicao;
    public String codigosMultiGuiaRequisicao;
    public String nomePaciente;
    public String nomeSocialPaciente;
    /**
     * These come in two sets: one responsible person, with CPF, recorded on the requisition, and
     * one recorded on the patient.
     */
    public String responsavelPacienteRequisicao, cpfResponsavelPacienteRequisicao, responsavelPaciente, cpfResponsavelPaciente;
    /**
     * Boxed Booleans, so unlike the primitive flags they can hold null when the argument was null.
     */
    public Boolean incapacitadoPacienteRequisicao, incapacitadoPaciente;
    public int codigoFilial;
    public String descricaoFilial;
    public String unidadeRecipiente;
    public int codigoSetor;
    public String descricaoSetor;
    public String siglaSetor;
    /**
     * Data e hora da coleta do material
     */
    public java.sql.Timestamp dataHoraColeta;
    /**
     * EDTA etc ...
     */
    public String descricaoRecipiente;
    public String codigoColeta;
    public String descricaoColeta;
    public int codigoConvenio;
    public String razaoSocialConvenio, fantasiaConvenio;
    public java.sql.Timestamp dataHoraAtual;
    public double pesoPaciente, alturaPaciente;
    public String idadePaciente, tempoJejumExame, volumeDiureseExame, tempoDiureseExame;
    public boolean gestantePaciente;
    public String descricaoMaterialInformado;
    public boolean urgenteRequisicao;
    public java.sql.Timestamp dataHoraTriagem;
    public Date dataNascimentoPaciente;
    public String razaoSocialPaciente, cnpjPaciente, proprietarioPaciente, sifPaciente, descricaoProdutoRequisicao, dataFabricacaoProdutoRequisicao,
    numeroRegistroProdutoRequisicao, temperaturaColetaProdutoRequisicao, numeroLoteProdutoRequisicao, dataValidadeProdutoRequisicao, marcaProdutoRequisicao,
    lacreProdutoRequisicao, lacreContraProvaProdutoRequisicao, lacreContraProvaEmpresaProdutoRequisicao, documentoReferenciaProdutoRequisicao, temperaturaRecebimentoProdutoRequisicao,
    tipoRecebimentoProdutoRequisicao;
    public int qtdeAmostrasProdutoRequisicao;
    public double qtdeUnidadeProdutoRequisicao  = 0.0f;
    public String codigoUnidadeProdutoRequisicao, embalagemProdutoRequisicao;
    public Date dataEntregaRequisicao, dataRecebimentoProdutoRequisicao;
    public Time horaRecebimentoProdutoRequisicao;
    public String localColetaProdutoRequisicao;
    public int contadorEtiqueta;
    public double volumeMinimoRecipiente = 0.0f;
    public String codigoDestino, descricaoDestino, coletaExame, areaProdutoRequisicao, observacaoRequisicao, codigoAlaHospital, descricaoAlaHospital;
    public String quartoHospital, leitoHospital, possuiRecoleta, dadosClinicosRequisicao;
    public int codigoLabExternoPadrao;
    public String descricaoLabExternoPadrao, adicionalLabExternoPadrao, codigoTuboComAdicionalLabExternoPadrao;
    public int idadeRequisicao;
    public String anoMesRequisicao;
    public String nomeEstacao;
    public String guiaRequisicao;
    public String codigoUsuarioAbertura,
            nomeUsuarioAbertura;
    /**
     * Of these private fields, only the conservation fields and the gestational period have
     * accessors. cpfPaciente, both web passwords and codigoRequisicaoWeb are readable only through
     * getValue.
     */
    private String conservacaoExame,
            diasConservacaoExame,
            temperaturaInicialConservacaoExame,
            temperaturaFinalConservacaoExame,
            periodoGestacionalRequisicao,
            cpfPaciente,
            senhaWebPaciente,
            senhaWebRequisicao,
            codigoRequisicaoWeb;
    public String perguntasRequisicao,
            caracteristicasSanitariasProdutoRequisicao,
            codigosTodosExames;
    public Date dataHoraRequisicao;
    /**
     * The constructor always overwrites this from its preparoEspecial argument.
     */
    public boolean necessitaPreparoEspecial = false;
    public String matriculaRequisicao;
    /**
     * Several parameter names differ from their fields. For example, requisicaoTubo goes to
     * codigoRequisicao, exame to codigosExames, dataHora to dataHoraColeta and unidade to
     * unidadeRecipiente. Keep the argument order in step with every call site, since many
     * neighbouring parameters share a type.
     */
    public Etiqueta(String codigoTubo, String exame, int codigoMaterial, String descricaoMaterial,
            String abreviaturaMaterial, int qtde, double volume, double capacidadeRecipiente, String requisicaoTubo,
            String paciente,
            String nomeSocialPaciente, Date dataNascimentoPaciente,
            int codigoFilial,
            String nomeFilial,
            String unidade,
            int codigoSetor, String descricaoSetor, String siglaSetor,
            Timestamp dataHora, String descricaoTubo, String codigoColeta,
            String descricaoColeta, int codigoConvenio,
            String razaoConvenio, String fantasiaConvenio, Timestamp dataHoraAtual,
            double peso, double altura, String idade, String jejum, String diurese, String tempoDiurese,
            boolean gestante, String materialInformado, boolean urgente,
            Timestamp dataHoraTriagem,
            String razaoSocialPaciente, String cnpjPaciente,
            String proprietarioPaciente, String sifPaciente,
            String descricaoProduto, String dataFabricacaoProduto,
            String numeroRegistroProduto, String temperaturaColetaProduto,
            String numeroLoteProduto, String dataValidadeProduto,
            String marcaProduto, String lacreProduto,
            String lacreContraProvaProduto, String lacreContraProvaEmpresaProduto,
            String documentoReferenciaProduto,
            String temperaturaRecebimentoProduto,
            String tipoRecebimentoProduto, int qtdeAmostrasProduto,
            double qtdeUnidadeProduto, String unidadeProduto,
            String embalagemProduto, Date dataEntrega, Date dataRecebimentoProduto,
            Time horaRecebimentoProduto, String localColetaProduto,
            String requisicaoPrincipalMultiguia, String requisicoesMultiguia,
            String matricula, double volumeMinimo, int contador, String codigoDestino,
            String descricaoDestino, String coletaExame,
            String areaProduto, String observacao, String codigoAlaHospital,
            String descricaoAlaHospital, String quartoHospital, String leitoHospital,
            int codigoLabExternoPadrao, String descricaoLabExternoPadrao,
            String adicionalLabExternoPadrao, String codigoTuboComAdicionalLabExterno,
            boolean preparoEspecial, String codigoPaciente, int idadeRequisicao,
            String anoMesRequisicao, String nomeEstacao, String responsavelPacienteRequisicao,
            String cpfResponsavelPacienteRequisicao, Boolean incapacitadoPacienteRequisicao,
            String responsavelPaciente, String cpfResponsavelPaciente, Boolean incapacitadoPaciente,
            String dadosClinicosRequisicao, String guiaRequisicao, String codigoUsuarioAbertura,
            String nomeUsuarioAbertura, String periodoGestacionalRequisicao,
            String cpfPaciente, String perguntasRequisicao, String caracteristicasSanitariasProdutoRequisicao,
            String senhaWebPaciente, String senhaWebRequisicao, String codigoRequisicaoWeb,
            String codigosTodosExames, Date dataHoraRequisicao,
            boolean exameRecoletaSolicitada, String nomeMaePaciente) {
        this.codigoTubo = codigoTubo;
        this.codigosExames = exame;
        // When preparoEspecial is true, the trimmed exam codes pass through Funcoes.preencheVazio
        // with 5 and 2 and then get a trailing "*". Otherwise the codes are kept as given. In the
        // true case exame must not be null, because trim is called on it.
        this.exameIdentificaPreparoEspecial = (preparoEspecial ? (Funcoes.preencheVazio(exame.trim(), 5, 2) + "*") : exame);
        this.codigoMaterial = codigoMaterial;
        this.descricaoMaterial = descricaoMaterial;
        this.abreviaturaMaterial = abreviaturaMaterial;
        this.qtde = qtde;
        this.volumeUtilizadoRecipiente = volume;
        this.capacidadeRecipiente = capacidadeRecipiente;
        this.codigoRequisicao = requisicaoTubo;
        this.nomePaciente = paciente;
        this.nomeSocialPaciente = nomeSocialPaciente;
        this.codigoFilial = codigoFilial;
        this.descricaoFilial = nomeFilial;
        this.unidadeRecipiente = unidade;
        this.codigoSetor = codigoSetor;
        this.descricaoSetor = descricaoSetor;
        this.siglaSetor = siglaSetor;
        this.dataHoraColeta = dataHora;
        this.descricaoRecipiente = descricaoTubo;
        this.codigoColeta = codigoColeta;
        this.descricaoColeta = descricaoColeta;
        this.codigoConvenio = codigoConvenio;
        this.razaoSocialConvenio = razaoConvenio;
        this.fantasiaConvenio = fantasiaConvenio;
        this.dataHoraAtual = dataHoraAtual;
        this.pesoPaciente = peso;
        this.alturaPaciente = altura;
        this.idadePaciente = idade;
        this.tempoJejumExame = jejum;
        this.volumeDiureseExame = diurese;
        this.tempoDiureseExame = tempoDiurese;
        this.gestantePaciente = gestante;
        this.descricaoMaterialInformado = materialInformado;
        this.urgenteRequisicao = urgente;
        this.dataHoraTriagem = dataHoraTriagem;
        this.razaoSocialPaciente = razaoSocialPaciente;
        this.cnpjPaciente = cnpjPaciente;
        this.proprietarioPaciente = proprietarioPaciente;
        this.sifPaciente = sifPaciente;
        this.descricaoProdutoRequisicao = descricaoProduto;
        this.dataFabricacaoProdutoRequisicao = dataFabricacaoProduto;
        this.numeroRegistroProdutoRequisicao = numeroRegistroProduto;
        this.temperaturaColetaProdutoRequisicao = temperaturaColetaProduto;
        this.numeroLoteProdutoRequisicao = numeroLoteProduto;
        this.dataValidadeProdutoRequisicao = dataValidadeProduto;
        this.marcaProdutoRequisicao = marcaProduto;
        this.lacreProdutoRequisicao = lacreProduto;
        this.lacreContraProvaProdutoRequisicao = lacreContraProvaProduto;
        this.lacreContraProvaEmpresaProdutoRequisicao = lacreContraProvaEmpresaProduto;
        this.documentoReferenciaProdutoRequisicao = documentoReferenciaProduto;
        this.temperaturaRecebimentoProdutoRequisicao = temperaturaRecebimentoProduto;
        this.tipoRecebimentoProdutoRequisicao = tipoRecebimentoProduto;
        this.qtdeAmostrasProdutoRequisicao = qtdeAmostrasProduto;
        this.qtdeUnidadeProdutoRequisicao = qtdeUnidadeProduto;
        this.codigoUnidadeProdutoRequisicao = unidadeProduto;
        this.embalagemProdutoRequisicao = embalagemProduto;
        this.dataEntregaRequisicao = dataEntrega;
        this.dataRecebimentoProdutoRequisicao = dataRecebimentoProduto;
        this.horaRecebimentoProdutoRequisicao = horaRecebimentoProduto;
        this.localColetaProdutoRequisicao = localColetaProduto;
        this.contadorEtiqueta = contador;
        this.codigosMultiGuiaRequisicao = requisicoesMultiguia;
        this.codigoPrincipalMultiGuiaRequisicao = requisicaoPrincipalMultiguia;
        this.matriculaRequisicao = matricula;
        this.volumeMinimoRecipiente = volumeMinimo;
        this.codigoDestino = codigoDestino;
        this.descricaoDestino = descricaoDestino;
        this.coletaExame = coletaExame;
        this.areaProdutoRequisicao = areaProduto;
        this.observacaoRequisicao = observacao;
        this.codigoAlaHospital = codigoAlaHospital;
        this.descricaoAlaHospital = descricaoAlaHospital;
        this.quartoHospital = quartoHospital;
        this.leitoHospital = leitoHospital;
        this.codigoLabExternoPadrao = codigoLabExternoPadrao;
        this.descricaoLabExternoPadrao = descricaoLabExternoPadrao;
        this.adicionalLabExternoPadrao = adicionalLabExternoPadrao;
        this.codigoTuboComAdicionalLabExternoPadrao = codigoTuboComAdicionalLabExterno;
        this.necessitaPreparoEspecial = preparoEspecial;
        this.codigoPaciente = codigoPaciente;
        this.dataNascimentoPaciente = dataNascimentoPaciente;
        this.idadeRequisicao = idadeRequisicao;
        this.anoMesRequisicao = anoMesRequisicao;
        this.nomeEstacao = nomeEstacao;
        this.responsavelPacienteRequisicao = responsavelPacienteRequisicao;
        this.cpfResponsavelPacienteRequisicao = cpfResponsavelPacienteRequisicao;
        this.incapacitadoPacienteRequisicao = incapacitadoPacienteRequisicao;
        this.responsavelPaciente = responsavelPaciente;
        this.cpfResponsavelPaciente = cpfResponsavelPaciente;
        this.incapacitadoPaciente = incapacitadoPaciente;
        this.dadosClinicosRequisicao = dadosClinicosRequisicao;
        this.guiaRequisicao = guiaRequisicao;
        // Reset to an empty string rather than left null, so getIdentificacao_apoio returns ""
        // until setIdentificacao_apoio supplies the code.
        identificacao_apoio = "";
        this.codigoUsuarioAbertura = codigoUsuarioAbertura;
        this.nomeUsuarioAbertura = nomeUsuarioAbertura;
        this.periodoGestacionalRequisicao = periodoGestacionalRequisicao;
        this.cpfPaciente = cpfPaciente;
        this.perguntasRequisicao = perguntasRequisicao;
        this.caracteristicasSanitariasProdutoRequisicao = caracteristicasSanitariasProdutoRequisicao;
        this.senhaWebPaciente = senhaWebPaciente;
        this.senhaWebRequisicao = senhaWebRequisicao;
        this.codigoRequisicaoWeb = codigoRequisicaoWeb;
        this.codigosTodosExames = codigosTodosExames;
        this.dataHoraRequisicao = dataHoraRequisicao;
        this.exameRecoletaSolicitada = exameRecoletaSolicitada;
        this.nomeMaePaciente = nomeMaePaciente;
    }

    @Override
    public String toString() {
        // A label is shown by its requisition code alone, so labels for different tubes of one
        // requisition print the same text. This returns null if that code was null.
        return codigoRequisicao;
    }

    /**
     * Código que será impresso na etiqueta referente a cada tubo
     *
     * @return String
     */
    public String getIdentificacao_apoio() {
        // Returns "" unless the setter has been called since construction.
        return identificacao_apoio;
    }

    public void setIdentificacao_apoio(String identificacao_apoio) {
        this.identificacao_apoio = identificacao_apoio;
    }

    /**
     * Looks up a field by name, ignoring case, and returns its current value. For example,
     * getValue("NOMEPACIENTE") returns nomePaciente. Unknown names return null.
     */
    public Object getValue(String campo) {
        try {
            // getDeclaredFields includes private fields but not inherited ones. Since the lookup
            // runs inside this class, reading private fields such as senhaWebPaciente is
            // permitted.
            Field[] campos = this.getClass().getDeclaredFields();
            for (Field c : campos) {
                // A null campo never matches, because equalsIgnoreCase returns false for null, so
                // the method falls through to null.
                if (c.getName().equalsIgnoreCase(campo)) {
                    // Primitive fields come back boxed, for example qtde as an Integer and
                    // urgenteRequisicao as a Boolean.
                    return c.get(this);
                }
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {
            // Access or argument failures are reported through ErrorLogger with the exception
            // message and stack trace instead of being thrown, and then the method returns null.
            evtevex.util.logger.ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados da etiqueta.\n" + e.getMessage(),
                    e.getStackTrace());
        }
        // Null here means any of three things: no field matched, the field's value is null, or
        // reading it failed. Callers cannot tell these apart.
        return null;
    }

    public String getConservacaoExame() {
        return conservacaoExame;
    }

    /**
     * The four conservation setters are the only way to fill these fields.
     */
    public void setConservacaoExame(String conservacaoExame) {
        this.conservacaoExame = conservacaoExame;
    }

    public String getDiasConservacaoExame() {
        return diasConservacaoExame;
    }

    public void setDiasConservacaoExame(String diasConservacaoExame) {
        this.diasConservacaoExame = diasConservacaoExame;
    }

    public String getTemperaturaInicialConservacaoExame() {
        return temperaturaInicialConservacaoExame;
    }

    public void setTemperaturaInicialConservacaoExame(String temperaturaInicialConservacaoExame) {
        this.temperaturaInicialConservacaoExame = temperaturaInicialConservacaoExame;
    }

    public String getTemperaturaFinalConservacaoExame() {
        return temperaturaFinalConservacaoExame;
    }

    public void setTemperaturaFinalConservacaoExame(String temperaturaFinalConservacaoExame) {
        this.temperaturaFinalConservacaoExame = temperaturaFinalConservacaoExame;
    }

    public String getPeriodoGestacionalRequisicao() {
        return periodoGestacionalRequisicao;
    }

    /**
     * The gestational period is also private and takes a constructor argument. This setter can
     * replace that value afterwards.
     */
    public void setPeriodoGestacionalRequisicao(String periodoGestacionalRequisicao) {
        this.periodoGestacionalRequisicao = periodoGestacionalRequisicao;
    }
    /**
     * ArrayList com os exames a serem recoletados <p> caso haja. Caso contrário
     * o array está vazio.
     */
    public ArrayList<ExameAdicionado> exameParaRecoleta = new ArrayList<>();

    /**
     * Reflects the exameRecoletaSolicitada constructor argument unless the setter has changed it
     * since.
     */
    public boolean isExameRecoletaSolicitada() {
        return exameRecoletaSolicitada;
    }

    /**
     * The field is set from the constructor. The list exameParaRecoleta above is a separate thing:
     * it starts empty and nothing in this class adds to it.
     */
    private boolean exameRecoletaSolicitada;

    public void setExameRecoletaSolicitada(boolean exameRecoletaSolicitada) {
        this.exameRecoletaSolicitada = exameRecoletaSolicitada;
    }
    /**
     * Set only by the constructor, with no getter, so getValue("nomeMaePaciente") is the only way
     * to read it.
     */
    private String nomeMaePaciente;
}
