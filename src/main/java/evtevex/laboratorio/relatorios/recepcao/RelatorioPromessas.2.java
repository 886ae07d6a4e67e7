package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

public class RelatorioPromessas extends FrmRelPadrao implements ImprimirRelatorioListener {

    private final String[] ordem = new String[]{"Código", "Data + Hora", "Paciente", "Entrega", "Setor"};
    private String[] ordemPlanilhaExames = new String[]{"Cód. Requisição", "Paciente", "Set+Exm+Nome", "Set+Exm+Req"};
    private final String[] ordemPlanilhaExamesPacientes = new String[]{"Cód. " + getTituloVariavel(), "Nome", "Set+Req+Pac+Ex.",
        "Set+Req+Exm", "Set+Req+Pg.", "Set+Req+Adic"};
    private final String[] requisicoesParciais = new String[]{"Todas", "Parciais", "Completas"};
    private final String[] campoData = new String[]{"Requisição", "Entrega", "Coleta", "Conferência"};
    private final String[] campoDataTipoExames = new String[]{"Entrega", "Coleta", "Conferência"};
    private final String[] campoDataAlimentosSetor = new String[]{"Requisição", "Entrega", "Coleta", "Conferência", "Recebimento"};
    private final String[] campoDataAlimentos = new String[]{"Requisição", "Entrega", "Coleta", "Conferência", "Recebimento", "Clonagem"};
    private final String parametrosPromessa;

    private int tipoRelatorio = 1;
    private String[] camposTipoPlanilha = new String[]{"periodoGestacionalRequisicao", "numeroSolicitacaoProdutoRequisicao"};

    private final CheckItemFiltro filtroFilial;

    public RelatorioPromessas(int tipoRelatorio) {

        setName("RelatorioPromessas");
        this.tipoRelatorio = tipoRelatorio;
        // Each report type keeps its own saved filter under a separate key, e.g. type 3 reads and
        // writes "RelatorioPromessa.ultimoFiltro3".
        this.parametrosPromessa = "RelatorioPromessa.ultimoFiltro" + tipoRelatorio;
        if (this.tipoRelatorio == 1) {
            montaBarraDescricao("Relatório de promessa de entrega por requisição", "Listagem das requisições com data de entrega no período",
                    "relatorios/rel_promessa.jpg");
            // Replaces the default ordering list before it is handed to the "ordemRelatorio" combo
            // further down, so type 1 gets the extra "Data Entrega" option.
            ordemPlanilhaExames = new String[]{"Cód. Requisição", "Paciente", "Set+Exm+Nome", "Set+Exm+Req", "Data Entrega"};
        } else if (this.tipoRelatorio == 2) {
            montaBarraDescricao("Relatório de promessa de entrega por exame", "Listagem dos exames com data de entrega no período",
                    "relatorios/rel_promessa_exame.jpg");
        } else if (this.tipoRelatorio == 3) {
            montaBarraDescricao("Planilha de resultados", "Planilha de resultados dos exames",
                    "relatorios/rel_planilha_resultado.jpg");
            // Columns are appended to campos here and below; all of them must be added before
            // setCamposConfigurador(campos) runs near the end of the constructor, or the
            // configurator will not offer them.
            campos = ArraysUtil.concatenar(campos, camposTipoPlanilha);
            if (isFilialAlimentos()) {
                campos = ArraysUtil.concatenar(campos, new String[]{"dataColetaProdutoRequisicao"});
            }
        } else if (this.tipoRelatorio == 5) {
            montaBarraDescricao("Planilha de exames por " + getTituloVariavel().toLowerCase(), "Planilha de exames por " + getTituloVariavel().toLowerCase(),
                    "relatorios/rel_planilha_exame_paciente.jpg");
            campos = ArraysUtil.concatenar(campos, new String[]{
                        "ordemExameMatColetaItemPlanilha", "itemExameMatColetaItemPlanilha", "requisicaoExameMaterial", "codigosExames"});
        } else if (isPlanilhaSetor()) {
            montaBarraDescricao("Planilha de exames por setor", "Planilha de exames por setor",
                    "relatorios/rel_planilha_exame_setor.jpg");
            // Planilha by setor gets its own ordering list; like type 1, this must happen before
            // the "ordemRelatorio" combo is built.
            ordemPlanilhaExames = new String[]{"Cód. Requisição", "Paciente", "Set+Exm+Nome", "Set+Exm+Req", "Data+Hora+Coleta", "Req+Exame", "Set+Exm+Fil+Req"};
            campos = ArraysUtil.concatenar(campos, new String[]{
                        "ordemExameMatColetaItemPlanilha", "itemExameMatColetaItemPlanilha", "requisicaoExameMaterial", "codigosExames"});
        }
        if (this.tipoRelatorio == 3) {
            String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
            // The branch filial's questions are appended only when there are any; the laudo fields
            // that follow are always appended for type 3.
            if (perguntasFilial.length > 0) {
                campos = ArraysUtil.concatenar(campos, perguntasFilial);
            }
            campos = ArraysUtil.concatenar(campos, new String[]{"nomeCampoLaudoExame", "resultadoCampoLaudoExame"});
        }
        // These log and supplementary-number columns exist only for the patient exam sheet in an
        // alimentos filial; the same condition gates the matching date options and checkboxes
        // below.
        if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
            campos = ArraysUtil.concatenar(campos, new String[]{"dataHoraLog", "tipoReqLog", "numeroSuplementar"});
        }

        adicionaRelatorioListener(this);

        // The filial filter is the only one kept in a field, and the only one with an empty where
        // clause, so it lists every filial rather than only Variaveis.filialPadrao.
        this.filtroFilial = adicionaRetornaItemFiltro("filtroFilial", "Filial", "filiais_postocoleta", "",
                1, new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro("filtroDestino", "Destino", "destino",
                "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro("filtroColeta", "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro("filtroConvenio", "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // The médico filter has four columns, which matches the four-slot arrays built when the
        // saved médicos are restored.
        adicionaItemFiltroAvancado("filtroMedico", "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao,
                4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "UF", "Nome"},
                new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
        adicionaItemFiltro("filtroExame", "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        if (this.tipoRelatorio == 3 || this.tipoRelatorio == 2 || this.tipoRelatorio == 1) {
            adicionaItemFiltro("filtroMaterialColeta", "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao,
                    1, new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"},
                    new int[]{70, 0});
        }
        adicionaItemFiltro("filtroSetor", "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaItemFiltro("filtroInterface", "Interface", "interface", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"int_codigo", "int_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0}, 1);

        if (tipoRelatorio == 1 || tipoRelatorio == 2) {
            adicionaItemFiltro("labexterno", "Lab. Externo", "labexterno", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"lae_codigo", "lae_descricao"}, new String[]{"Código", "Descrição"},
                    new int[]{70, 0});
        }

        // In planilha by setor, situação is a multi-select list filled from listaSituacoes();
        // every other type gets a single-choice combo instead (see below), and restoring
        // "situacao" follows the same split.
        if (isPlanilhaSetor()) {
            situacao = listaSituacoes();
            adicionaItemFiltro("filtroSituacao", "Situação do Exame",
                    situacao, new String[]{"Descrição"});
        }
        if (this.tipoRelatorio == 3 || tipoRelatorio == 5) {
            // The paciente filter has three columns (code, name, social name), which matches the
            // three-slot arrays built when the saved pacientes are restored.
            CheckItemFiltro filtroPaciente = adicionaRetornaItemFiltroAvancado("filtroPaciente", getTituloVariavel(), "paciente",
                    "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"},
                    new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0});
            adicionarListenerFiltroPaciente(filtroPaciente);
        }
        // Type 1 gets no "filtroCampoData" combo at all, so its date range always applies to a
        // fixed field; the option list for the other types depends on the type and the filial.
        if (tipoRelatorio == 2) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoDataTipoExames, 0);
        } else if (isTipoPlanilhaExamesSetor(tipoRelatorio)) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoDataAlimentosSetor, 0);
        } else if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoDataAlimentos, 0);
        } else if (tipoRelatorio != 1) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoData, 0);
        }
        adicionaFiltroData("filtroDataInicial", "Data inicial:");
        adicionaFiltroData("filtroDataFinal", "Data final:");
        adicionaFiltroHora("filtroHoraInicial", "Hora inicial:");
        adicionaFiltroHora("filtroHoraFinal", "Hora final:");
        if (!isPlanilhaSetor()) {
            adicionaFiltroCombo("filtroSituacao", "Situação:", situacao, 0);
        }
        if (tipoRelatorio != 5 && tipoRelatorio != 4) {
            adicionaFiltroCombo("filtroTipoEntregaRequisicao", "Entregas:", requisicoesParciais, 0);
            adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordem, 0);
        }

        if (tipoRelatorio != 5) {
            adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordemPlanilhaExames, 0);
        } else {
            adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordemPlanilhaExamesPacientes, 0);
        }
        if (tipoRelatorio == 3) {
            // The lookup fills the field only when the search returns a non-empty result. Errors
            // are shown to the user through ErrorLogger and are not rethrown.
            adicionaFiltroComPesquisa("filtroRequisicao", "Requisição:", 12, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    try {
                        Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false, false, false);
                        if (resultado != null && resultado.size() > 0) {
                            RelatorioPromessas.this.setFiltroComPesquisa("filtroRequisicao", resultado.get("req_codigo").toString());
                        }
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(RelatorioPromessas.this, e.getMessage(), e.getStackTrace(), "RelatorioPromessas: 303");
                    }
                }
            }, 1);

            addFiltroIdadeSexo();
        }
        // Ordering by filial is the only checkbox that starts checked.
        adicionaFiltroCheck("ordemPorFilial", "Ordem por Filial", true);
        adicionaFiltroCheck("intervaloHora", "Intervalo de Hora", false);
        if (this.tipoRelatorio == 1 || this.tipoRelatorio == 2) {
            adicionaFiltroCheck("filtroUrgente", "Urgente", false);
        }
        if (this.tipoRelatorio == 2) {
            adicionaFiltroCheck("filtroAgruparDatas", "Agrupar datas", false);
        }
        if (this.tipoRelatorio == 3) {
            adicionaFiltroCheck("filtroResultados", "Apresentar resultados", false);
        }
        if (this.tipoRelatorio == 5 || this.tipoRelatorio == 4) {
            adicionaFiltroCheck("filtroConsiderarMapa", "Considerar como mapa", false);
        }
        adicionaFiltroCheck("filtroIgnorarSetorPadrao", "Ignorar setor padrão", false);

        if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
            adicionaFiltroCheck("filtroConsiderarExamePacote", "Considerar exame do Pacote", false);
            adicionaFiltroCheck("filtroRequisicoesClonadas", "Apenas requisições clonadas", false);
        }

        // Module permissions and configurator columns depend on tipoRelatorio. campos must be
        // complete at this point.
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
        setModuloAcesso(getModuloAcesso(tipoRelatorio));
        setCamposConfigurador(campos);

        // Restaura o último filtro salvo pelo usuário
        String parametros = ParametrosUsuarios.getValor(parametrosPromessa);
        // When this type has no saved filter, the shared key without a type suffix is used, so a
        // filter saved without a suffix still seeds every type.
        if (Funcoes.textoVazio(parametros)) {
            parametros = ParametrosUsuarios.getValor("RelatorioPromessa.ultimoFiltro");
        }
        // Each saved entry is applied only when it is non-empty, so a missing key leaves the
        // default selection built above.
        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, "destino");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroDestino", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "filial");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroFilial", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "coleta");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroColeta", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "convenio");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroConvenio", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "pacientes");
            if (!Funcoes.textoVazio(tmp)) {
                // Each saved paciente holds values under the keys "0", "1", ... in column order.
                // Reading stops at the first empty value or the literal text "null", and the slots
                // after it stay null.
                String[] pacientes = StringUtil.getValores(tmp, "paciente");
                Object[] filtro = new Object[pacientes.length];
                for (int i = 0; i < pacientes.length; i++) {
                    String valores = pacientes[i];
                    Object[] aux = new Object[3];
                    int j = 0;
                    while (true) {
                        String valor = StringUtil.getValor(valores, String.valueOf(j));
                        if (Funcoes.textoVazio(valor) || valor.equalsIgnoreCase("null")) {
                            break;
                        }
                        aux[j++] = valor;
                    }
                    filtro[i] = aux;
                }
                setSelecionadosFiltroAvancado("filtroPaciente", filtro);
            }
            tmp = StringUtil.getValor(parametros, "medicos");
            if (!Funcoes.textoVazio(tmp)) {
                String[] medicos = StringUtil.getValores(tmp, "medico");
                Object[] filtro = new Object[medicos.length];
                for (int i = 0; i < medicos.length; i++) {
                    String valores = medicos[i];
                    // Unlike pacientes, only an empty value ends the médico list, so a literal
                    // "null" text is kept as a value.
                    Object[] aux = new Object[4];
                    int j = 0;
                    while (true) {
                        String valor = StringUtil.getValor(valores, String.valueOf(j));
                        if (Funcoes.textoVazio(valor)) {
                            break;
                        }
                        aux[j++] = valor;
                    }
                    filtro[i] = aux;
                }
                setSelecionadosFiltroAvancado("filtroMedico", filtro);
            }
            tmp = StringUtil.getValor(parametros, "exame");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroExame", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "materialcoleta");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroMaterialColeta", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "setor");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroSetor", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "labexterno");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("labexterno", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "labexterno");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("labexterno", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "interface");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroInterface", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "datainicial");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroDataInicial", tmp);
            }
            tmp = StringUtil.getValor(parametros, "datafinal");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroDataFinal", tmp);
            }
            tmp = StringUtil.getValor(parametros, "horainicial");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroHoraInicial", tmp);
            }
            tmp = StringUtil.getValor(parametros, "horafinal");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroHoraFinal", tmp);
            }
            tmp = StringUtil.getValor(parametros, "situacao");
            if (!Funcoes.textoVazio(tmp)) {
                // The saved situação is one combo value for most types and a comma-separated list
                // for planilha by setor, matching how the filter was created above.
                if (!isPlanilhaSetor()) {
                    setFiltroCombo("filtroSituacao", tmp);
                } else {
                    setSelecionadosFiltroArray("filtroSituacao", 0, tmp.split(","));
                }
            }
            tmp = StringUtil.getValor(parametros, "tipoEntregaRequisicao");
            // Entregas is restored only for the types where its combo was added.
            if (tipoRelatorio != 5 && tipoRelatorio != 4) {
                if (!Funcoes.textoVazio(tmp)) {
                    setFiltroCombo("filtroTipoEntregaRequisicao", tmp);
                }
            }
            tmp = StringUtil.getValor(parametros, "urgente");
            if (!Funcoes.textoVazio(tmp)) {
                if (tipoRelatorio == 2) {
                    setFiltroCheck("filtroUrgente", tmp.equalsIgnoreCase("true"));
                }
            }
            tmp = StringUtil.getValor(parametros, "ordemPorFilial");
            if (!Funcoes.textoVazio(tmp)) {

                setFiltroCheck("ordemPorFilial", tmp.equalsIgnoreCase("true"));

            }
            tmp = StringUtil.getValor(parametros, "agrupardatas");
            if (tipoRelatorio == 2) {
                if (!Funcoes.textoVazio(tmp)) {
                    setFiltroCheck("filtroAgruparDatas", tmp.equalsIgnoreCase("true"));
                }
            }

            if (tipoRelatorio != 5) {
                tmp = StringUtil.getValor(parametros, "ordem");
                if (!Funcoes.textoVazio(tmp)) {
                    setFiltroCombo("ordemRelatorio", tmp);
                }
            }
            tmp = StringUtil.getValor(parametros, "intervaloHora");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroCheck("intervaloHora", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "apenasReqClonadas");
            if (!Funcoes.textoVazio(tmp) && tmp != null && isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
                setFiltroCheck("filtroRequisicoesClonadas", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "mostrarResultados");
            if (!Funcoes.textoVazio(tmp) && tmp != null && tipoRelatorio == 3) {
                setFiltroCheck("filtroResultados", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "considerarMapa");
            if (!Funcoes.textoVazio(tmp) && tmp != null && (tipoRelatorio == 5 || tipoRelatorio == 4)) {
                setFiltroCheck("filtroConsiderarMapa", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "ignorarSetorPadrao");
            if (!Funcoes.textoVazio(tmp) && tmp != null) {
                setFiltroCheck("filtroIgnorarSetorPadrao", tmp.equalsIgnoreCase("true"));
            }

            // The saved text is matched case-insensitively against the option list for this type.
            // If nothing matches, index 0 (the first option) is selected.
            tmp = StringUtil.getValor(parametros, "campoData");
            if (!Funcoes.textoVazio(tmp)) {
                int indice = 0;
                String[] campoAtual = campoData;
                if (isTipoPlanilhaExamesSetor(tipoRelatorio)) {
                    campoAtual = campoDataAlimentosSetor;
                } else if (isTipoPlanilhaExamePaciente()) {
                    campoAtual = campoDataAlimentos;
                }
                // Type 1 has no "filtroCampoData" combo, so nothing is set for it.
                if (tipoRelatorio != 1) {
                    for (int i = 0; i < campoAtual.length; i++) {
                        if (campoAtual[i].toString().equalsIgnoreCase(tmp)) {
                            indice = i;
                            break;
                        }
                    }
                    setFiltroCombo("filtroCampoData", campoAtual[indice]);
                }
            }
        }
        // These checkboxes are created after the saved filter has been applied, so they are never
        // restored and always start unchecked.
        if (tipoRelatorio == 1 || tipoRelatorio == 2) {
            adicionaFiltroCheck("filtroIncluirAvisar", "Incluir avisar", false);
        }
        adicionaFiltroCheck("filtroResultadoCritico", "Resultado Crítico", false);
        if (tipoRelatorio == 3) {
            adicionaFiltroCheck("filtroConsiderarRespostas", "Considerar respostas", false);
        }
    }
}
