/*
 * Checks a nota fiscal for required data and returns one ErroCampoEnotas per missing or unhandled
 * field. validar first reloads the tomador (the paciente when there is no convenio or its
 * tipoPessoa is "F", otherwise the convenio), the serviço and the filial through the services,
 * then walks the required address names and the required service names, appending errors to one
 * shared list. State from one call is replaced by the next, so one instance should not serve two
 * threads at once.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador;

import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.EnderecoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ServicoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.BairroBean;
import evtevex.model.bean.cadastro.CidadeBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ValidacaoCampoObrigatorio {

    private NotaFiscalBean notaBean;
    private ServicoBean servico = null;
    private PacienteBean paciente = null;
    private ConvenioBean convenio = null;
    private FilialBean filialBean = null;
    private boolean isPessoaFisica;
    /**
     * Reused across calls: validar clears and returns this same list, so a list returned earlier
     * is emptied and refilled by the next validar.
     */
    private ArrayList<ErroCampoEnotas> camposObrigatoriosNaoPreenchidos = new ArrayList<>();

    private static final String MENSAGEM_VALOR_INVALIDO = "Valor inválido para o campo \"%s\"";

    public ArrayList<ErroCampoEnotas> validar(NotaFiscalBean notaBean) {
        this.preencherBean(notaBean);
        // Cleared only after loading, so if preencherBean throws, the previous results stay in the
        // list.
        camposObrigatoriosNaoPreenchidos.clear();
        validarCamposObrigatoriosEndereco();
        validarCamposObrigatoriosServico();
        return camposObrigatoriosNaoPreenchidos;
    }

    private void preencherBean(NotaFiscalBean notaBean) {
        this.notaBean = notaBean;
        // Resetting the loaded beans keeps values from an earlier nota out of this one when a
        // branch below does not load them, e.g. convenio stays null for a paciente tomador.
        this.servico = null;
        this.paciente = null;
        this.convenio = null;
        this.filialBean = null;
        // With no convenio the tomador is the paciente; with one, only tipoPessoa "F" in any case
        // selects the paciente, and any other value loads the convenio instead.
        this.isPessoaFisica = notaBean.getConvenio() != null
                ? notaBean.getConvenio().getTipoPessoa().equalsIgnoreCase("F")
                : true;

        try {
            if (isPessoaFisica) {
                // The paciente is fetched by its own filial code and its code, both as strings;
                // the convenio branch uses the nota's filial instead.
                paciente = (PacienteBean) new PacienteService().get(notaBean.getPaciente().getFilial().getCodigo().toString(), notaBean.getPaciente().getCodigo().toString());
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("fil_codigo", notaBean.getFilial().getCodigo());
                map.put("con_codigo", notaBean.getConvenio().getCodigo());
                convenio = (ConvenioBean) new ConvenioService().getBean(map);
            }

            // servico stays null when the nota has no service, which the service checks below
            // report as errors.
            if (notaBean.getServico() != null && notaBean.getServico().getServico() != null) {
                ServicoVO aux = notaBean.getServico().getServico();
                HashMap<String, Object> map = new HashMap<>();
                map.put("fil_codigo", aux.getFilial().getCodigo());
                map.put("svc_codigo", aux.getCodigo());
                servico = (ServicoBean) new ServicoService().getBean(map);
            }

            filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo()));

        } catch (Exception e) {
            // Any lookup failure aborts validation as an unchecked exception wrapping the cause;
            // no errors are collected for it.
            throw new RuntimeException(e);
        }
    }

    private void validarCamposObrigatoriosEndereco() {
        // Names come from the address DTO builder; each known name is marked in camposIterados so
        // the final check treats it as handled, and any other name is reported as an INDEFINIDO
        // error under its own name.
        List<String> camposObrigatoriosEndereco = EnderecoEnotasDto.Builder.getAtributosObrigatorios();
        List<String> camposIterados = new ArrayList<>();
        // Chosen once so that the errors below point at the same tomador record whose field must
        // be corrected.
        AbstractThreadBean bean = isPessoaFisica ? paciente : convenio;
        for (final String campo : camposObrigatoriosEndereco) {
            // uf is only marked handled, so it never yields an error here.
            if (campo.equals("uf")) {
                camposIterados.add("uf");
            }

            if (campo.equals("cidade")) {
                camposIterados.add("cidade");
                // A missing city means there is no city bean to edit, so the error carries a new
                // empty CidadeBean and its codigoIbge field, with the tomador as beanPai.
                if ((isPessoaFisica && paciente.getCidade() == null)
                        || (!isPessoaFisica && convenio.getCidade() == null)) {
                    AbstractThreadBean beanCidade = new CidadeBean();
                    CampoEnotas cidade = new CampoEnotas.Builder()
                            .tipoDado(TecnospeedUtil.TipoDado.INTEIRO)
                            .nomeAmigavel("cidade do tomador")
                            .bean(beanCidade, "codigoIbge")
                            .beanPai(bean)
                            .build();

                    camposObrigatoriosNaoPreenchidos.add(getErrosCampos(cidade));
                }
            }

            if (campo.equals("logradouro")) {
                camposIterados.add("logradouro");
                if ((isPessoaFisica && Funcoes.textoVazio(paciente.getEndereco()))
                        || (!isPessoaFisica && Funcoes.textoVazio(convenio.getEndereco()))) {
                    CampoEnotas logradouro = new CampoEnotas.Builder()
                            .tipoDado(TecnospeedUtil.TipoDado.TEXTO)
                            .nomeAmigavel("endereço do tomador")
                            .bean(bean, "endereco")
                            .build();

                    camposObrigatoriosNaoPreenchidos.add(getErrosCampos(logradouro));
                }
            }

            if (campo.equals("numero")) {
                camposIterados.add("numero");
                if ((isPessoaFisica && Funcoes.textoVazio(paciente.getNumeroEndereco()))
                        || (!isPessoaFisica && Funcoes.textoVazio(convenio.getNumeroEndereco()))) {
                    CampoEnotas numero = new CampoEnotas.Builder()
                            .tipoDado(TecnospeedUtil.TipoDado.TEXTO)
                            .nomeAmigavel("número do tomador")
                            .bean(bean, "numeroEndereco")
                            .build();

                    camposObrigatoriosNaoPreenchidos.add(getErrosCampos(numero));
                }
            }

            if (campo.equals("bairro")) {
                camposIterados.add("bairro");
                // Like cidade, a missing bairro is reported against a new BairroBean's descricao
                // field, with the tomador as beanPai.
                if ((isPessoaFisica && paciente.getBairro() == null)
                        || (!isPessoaFisica && convenio.getBairro() == null)) {
                    AbstractThreadBean beanBairro = new BairroBean();
                    CampoEnotas bairro = new CampoEnotas.Builder()
                            .tipoDado(TecnospeedUtil.TipoDado.TEXTO)
                            .nomeAmigavel("bairro do tomador")
                            .bean(beanBairro, "descricao")
                            .beanPai(bean)
                            .build();

                    camposObrigatoriosNaoPreenchidos.add(getErrosCampos(bairro));
                }
            }

            if (campo.equals("cep")) {
                camposIterados.add("cep");
                if ((isPessoaFisica && Funcoes.textoVazio(paciente.getCep()))
                        || (!isPessoaFisica && Funcoes.textoVazio(convenio.getCep()))) {
                    // Typed CEP rather than TEXTO, unlike the other text fields of the address.
                    CampoEnotas cep = new CampoEnotas.Builder()
                            .tipoDado(TecnospeedUtil.TipoDado.CEP)
                            .nomeAmigavel("CEP do tomador")
                            .bean(bean, "cep")
                            .build();

                    camposObrigatoriosNaoPreenchidos.add(getErrosCampos(cep));
                }
            }

            // Example: a required name such as "pais" matches no branch above, so an error reading
            // Valor inválido para o campo "pais" is added with no bean or Field; a name listed
            // twice is reported twice.
            if (!camposIterados.contains(campo)) {
                CampoEnotas campoObrigatorio = new CampoEnotas.Builder()
                        .tipoDado(TecnospeedUtil.TipoDado.INDEFINIDO)
                        .nomeAmigavel(campo)
                        .build();

                camposObrigatoriosNaoPreenchidos.add(getErrosCampos(campoObrigatorio));
            }
        }
    }

    private void validarCamposObrigatoriosServico() {
        // Same pattern as the address check, but every condition reads servico, so when the nota
        // has no service both descricao and codigoServicoMunicipio are reported.
        List<String> camposObrigatoriosServico = ServicoEnotasDto.Builder.getAtributosObrigatorios();
        List<String> camposIterados = new ArrayList<>();
        for (final String campo : camposObrigatoriosServico) {
            if (campo.equals("descricao")) {
                camposIterados.add("descricao");
                if (servico == null || Funcoes.textoVazio(servico.getDescricao())) {
                    CampoEnotas.Builder descricaoServico = new CampoEnotas.Builder()
                            .tipoDado(TecnospeedUtil.TipoDado.TEXTO)
                            .nomeAmigavel("discriminação do serviço");
                    // A nota without a service has no bean to correct, so the error goes without one.
                    if (servico != null)
                        descricaoServico.bean(servico, "descricao");
                    camposObrigatoriosNaoPreenchidos.add(getErrosCampos(descricaoServico.build()));
                }
            }

            // issRetidoFonte is only marked handled, so it never yields an error.
            if (campo.equals("issRetidoFonte")) {
                camposIterados.add("issRetidoFonte");
            }

            if (campo.equals("codigoServicoMunicipio")) {
                camposIterados.add("codigoServicoMunicipio");
                if (servico == null || Funcoes.textoVazio(servico.getCodigoTributacaoMunicipio())) {
                    CampoEnotas.Builder codTributacaoMunicipio = new CampoEnotas.Builder()
                            .tipoDado(TecnospeedUtil.TipoDado.TEXTO)
                            .nomeAmigavel("código de tributação do município");
                    // A nota without a service has no bean to correct, so the error goes without one.
                    if (servico != null)
                        codTributacaoMunicipio.bean(servico, "codigoTributacaoMunicipio");
                    camposObrigatoriosNaoPreenchidos.add(getErrosCampos(codTributacaoMunicipio.build()));
                }
            }

            if (!camposIterados.contains(campo)) {
                CampoEnotas campoObrigatorio = new CampoEnotas.Builder()
                        .tipoDado(TecnospeedUtil.TipoDado.INDEFINIDO)
                        .nomeAmigavel(campo)
                        .build();

                camposObrigatoriosNaoPreenchidos.add(getErrosCampos(campoObrigatorio));
            }
        }
    }

    /**
     * E.g. "CEP do tomador" gives Valor inválido para o campo "CEP do tomador".
     */
    private String getMensagemErro(String nomeAmigavel) {
        return String.format(MENSAGEM_VALOR_INVALIDO, nomeAmigavel);
    }

    /**
     * Each message is built from the field's nomeAmigavel, so unhandled required names show the
     * raw attribute name.
     */
    private ErroCampoEnotas getErrosCampos(CampoEnotas campoEnotas) {
        return new ErroCampoEnotas(getMensagemErro(campoEnotas.getNomeAmigavel()), campoEnotas);
    }
}
