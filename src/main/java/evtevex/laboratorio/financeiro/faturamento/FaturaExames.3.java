package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.faturamento.ExamesNaoFaturar;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.laboratorio.util.faturamento.eletronico.VisualizaErros;
import evtevex.laboratorio.util.faturamento.eletronico.VisualizaErrosBPA;
import evtevex.laboratorio.util.impressao.ImprimirGuia;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Billing screen for exams: the left panel holds the search filters, dates and the Faturar button,
 * and the right panel holds the table of requisitions that the print actions read.
 */
public class FaturaExames extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    private final GridBagConstraints constraints = new GridBagConstraints();
    
    protected final JPanel panelEsquerdo = new JPanel(grid);

    protected final JPanel panelDireitoExames = new JPanel();

    protected final JButton buttonFaturar = new JButton("Faturar");
    private final JLabel labelDataInicio = new JLabel("Data início:");
    private final JLabel labelHoraInicio = new JLabel("Hora início:");
    private final JLabel labelDataFim = new JLabel("Data final:");
    private final JLabel labelHoraFim = new JLabel("Hora final:");
    private final JLabel labelVencimento = new JLabel("Vencimento:");
    private final TTextField txtDataInicio = new TTextField(10, 4);
    private final TTextField txtDataFim = new TTextField(10, 4);
    private final TTextField txtHoraInicio = new TTextField(5, 6);
    private final TTextField txtHoraFim = new TTextField(5, 6);
    private final TTextField txtVencimento = new TTextField(10, 4);
    private final JButton buttonDataInicio = new JButton();
    private final JButton buttonDataFim = new JButton();
    private final JButton buttonVencimento = new JButton();
    private final JCheckBox checkConferidas = ComponenteFactory.novoJCheckBox("Apenas conferidas", '\0', null, "<html>Pesquisa apenas as requisições que já<br>estejam com as guias conferidas</html>");
    private final JCheckBox checkComResultado = ComponenteFactory.novoJCheckBox("Apenas com resultado", '\0', null, "<html>Pesquisa apenas as requisições que já<br>foram realizadas e que estejam com situação (de todos os exames) acima de 'conferidas'</html>");
    /**
     * Each filter's restriction text captures Variaveis.filialPadrao when the form is built, so a
     * later change to the default branch does not reach these filters.
     */
    private final CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * The station filter gets an empty restriction, so it is the only filter not limited by
     * branch.
     */
    private final CheckItemFiltro itemEstacao = new CheckItemFiltro("Estação", "Filtrar", "Filtrando estações", "");
    private final CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemGrupo = new CheckItemFiltro("Grupo", "Filtrar", "Filtrando grupos", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[]{0, 1, 2}, true);
    private final CheckItemFiltro itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSituacaoExames = new CheckItemFiltro("Situação Exames", "Filtrar", "Filtrando situações dos exames", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * Unlike the other filters, the patient filter covers every branch listed by
     * buscaFiliaisFatura() and not only the default branch. It is evaluated once, while the form's
     * fields are initialised.
     */
    private final CheckItemFiltro itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes", "fil_codigo in (" + FaturaExames.buscaFiliaisFatura() + ")", new int[]{0, 1}, true);
    private final CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemUnidadeSaude = new CheckItemFiltro("Unidade de saúde", "Filtrar", "Filtrando unidade de saúde", "fil_codigo = " + Variaveis.filialPadrao, true);
    private final CheckItemFiltro itemEmpresa = new CheckItemFiltro("Empresa", "Filtrar", "Filtrando empresa", "fil_codigo = " + Variaveis.filialPadrao, true);

    /**
     * Status da tela, 1 - Navegando 2 - Inserindo
     */
    protected int status = 1;

    protected boolean faturaSalva = false;

    private String dataInicialConvenios;
	private String dataFinalConvenios;

    /**
     * The printer cache is static, so every instance of this screen in the session shares it. It
     * is only written while empty, and later prints then reuse the same printer.
     */
    private static String impressoraSelecionada; //cache da impressora selecionada nessa sessao
    
    /**
     * Returns false and lists the offending doctors when any requisition has an empty CBO XML. An
     * empty list of requisitions returns true.
     */
    protected boolean verificarSeTodosOsMedicosPossuemCbos(ArrayList<DadosFaturamento> requisicoes) {
        HashMap<String, String> medicosSemCBOS = new HashMap<>();
        for (DadosFaturamento requisicao : requisicoes) {
            String crmDoMedico = requisicao.getCRMMedico();
            String ufDoMedico = requisicao.getUFMedico();
            String nomeDoMedico = requisicao.getNomeMedico();
            String xmlDoCbo = requisicao.getXmlCbo();

            // The map is keyed by CRM alone, so each doctor is listed once. Two doctors with the
            // same CRM in different UFs collapse into the entry built from the first one found.
            if (Funcoes.textoVazio(xmlDoCbo) && !medicosSemCBOS.containsKey(crmDoMedico)) {
                medicosSemCBOS.put(crmDoMedico, crmDoMedico + " - " + ufDoMedico + " - " + nomeDoMedico);
            }
        }
        if (!medicosSemCBOS.isEmpty() && null != medicosSemCBOS) {
            VisualizaErrosBPA.novaInstancia(Laboratorio.getInstancia(), "Médicos sem CBOS informado.", medicosSemCBOS, true);
            return false;
        }
        return true;
    }

    /**
     * Imprime todas as guias da tabela ou apenas a da linha selecionada.
     */
    private void imprimirGuia(boolean imprimirTodas, int tipoGuia) {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        List<String> errosGeracao = new ArrayList<>();
        VisualizaErros ve;
        if (imprimirTodas) {
            ImprimirGuia.validarImprimirGuias(tipoGuia, linhas, errosGeracao, false, this);

            if (!errosGeracao.isEmpty()) {
                // The error list is shown, and the dialog is disposed as soon as novaInstancia
                // returns.
                ve = VisualizaErros.novaInstancia(this.getTopLevelAncestor(), "Configurações incorretas para imprimir as guias verifique!", errosGeracao);
                if (ve != null) {
                    ve.dispose();
                }
            } else {
                ImprimirGuia.validarImprimirGuias(tipoGuia, linhas, errosGeracao, true, this);
            }
            FuncoesGerais.repaintTabela(panelDireitoExames);
        } else {
            Integer linha = imprimirTodas ? null : FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
            // A row counts only when column 1 holds a DadosFaturamento. A selected index of -1
            // ends up in the warning message below.
            if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
                ImprimirGuia.validarImprimirGuia(tipoGuia, linhas, errosGeracao, false, this, linha);
                if (!errosGeracao.isEmpty()) {
                    ve = VisualizaErros.novaInstancia(this.getTopLevelAncestor(), "Configurações incorretas para imprimir as guias verifique!", errosGeracao);
                    if (ve != null) {
                        ve.dispose();
                    }
                } else {
                    ImprimirGuia.validarImprimirGuia(tipoGuia, linhas, errosGeracao, true, this, linha);
                }
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
            } else {
                Funcoes.mensagem(this, "Nenhuma requisição selecionada.", JOptionPane.WARNING_MESSAGE);
            }
        }
        // Any print attempt clears faturaSalva, even one that printed nothing or stopped on
        // validation errors.
        faturaSalva = false;
    }
    
    /**
     * Prepara para incluir
     */
    private void novo() {
        // Order matters: the fields are cleared and status is set to 2 (inserting) before
        // controlaCampos, which enables fields for the current status.
        limpaCampos();

        status = 2;

        controlaCampos();
        ScreenUtil.requisitarFoco(this.txtDataInicio);
        // A convenio filter that already holds a fixed list is rebuilt for the new entry.
        if(itemConvenio.isSelected() && null != itemConvenio.getConsultaFixa()){
			validarConveniosSelecionado();
		}
    }

    /**
     * Método que valida convenios selecionados
     */
    private void validarConveniosSelecionado() {
		Statement st = Conexao.getStatement();
		boolean selecaoOK = false;
		try {
			StringBuilder buf = new StringBuilder("select distinct a.con_codigo, b.con_fantasia from requisicao a ");
				buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
				buf.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
				buf.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and c.mco_codigo = d.mco_codigo ");
				buf.append("left join exames e on a.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo ");
				buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append(" and a.req_dtfatura >= '").append(Funcoes.formataData("MM/dd/yyyy", dataInicialConvenios)).append("' ");
				buf.append(" and a.req_dtfatura <= '").append(Funcoes.formataData("MM/dd/yyyy", dataFinalConvenios)).append("' ");
				buf.append(" and a.req_excluida = false ");
				// These WHERE conditions on c, d and e drop requisitions that have no matching
				// exam rows, despite the left joins.
				buf.append(" and c.exr_excluido = false ");
				buf.append(" and d.emc_proibido = false and e.exa_proibido = false ");
				// A null exr_naofaturar counts as billable.
				buf.append(" and (c.exr_naofaturar <> true or c.exr_naofaturar is null) ");
				buf.append(" and c.exr_datafatura is null ");
				buf.append(" and c.exr_datacortesia is null ");
				// When the insurer does not bill material, exams with situation 'F' are excluded.
				// Otherwise the comparison with '.' keeps every situation except a literal '.'. A
				// null flag falls to the else branch. The recollection rule below works the same
				// way with 'R'.
				buf.append(" and (case b.con_fatfmaterial when false then c.exr_situacao <> '").append("F").append("' else c.exr_situacao <> '.' end) ");
				buf.append(" and (case b.con_faturarrecoleta when false then c.exr_situacao <> '").append("R").append("' else c.exr_situacao <> '..' end) ");
				buf.append("order by a.con_codigo ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			ArrayList<Object[]> lista = new ArrayList<>();

			while (rs.next()) {
				lista.add(new Object[]{rs.getInt("con_codigo"), rs.getString("con_fantasia")});
			}

			itemConvenio.setConsultaFixa(lista);
			// The filter is checked only when at least one insurer was found. With an empty result
			// or a failed query, the selection is left unchanged.
			selecaoOK = lista.size() > 0;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FaturaExames: 588");
		} finally {
			// The statement is closed whether or not the query succeeded.
			Conexao.fecharStatement(st);
		}

		if(selecaoOK){
			itemConvenio.setSelected(true);
		}
	}

    /**
     * Imprime todos os resultadoa da tabela do range especificado.
     *
     * @param imprimirTodos - true imprime todos os resultados, false imprime
     * apenas o resultado selecionado
     */
    private void imprimirResultado(boolean imprimirTodos) {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        if (imprimirTodos) {
            for (int i = 0; i < linhas.getRowCount(); i++) {
                if (linhas.getValueAt(i, 1) instanceof DadosFaturamento && ((DadosFaturamento) linhas.getValueAt(i, 1)).getFaturar()) {
                    int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(i, 1)).getRequisicao();
                    String codigoFilial = String.valueOf(((DadosFaturamento) linhas.getValueAt(i, 1)).getCodigoFilial());
                    try {
                        // In bulk mode an SQLException is reported for that requisition alone, and
                        // the loop moves on to the next row.
                        RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, this.getTopLevelAncestor(), codigoFilial, String.valueOf(codigoRequisicao), true, false, false);
						// The first print receives an empty printer. The printer it returns is
						// then stored for the rest of the session.
						if(Funcoes.textoVazio(impressoraSelecionada)){
							impressoraSelecionada = retorno.getImpressoraSelecionada();	//Atualiza o cache da impressora nessa sessão
						}
                    } catch (SQLException ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1879)");
                    }
                }
            }
            FuncoesGerais.repaintTabela(panelDireitoExames);
        } else {
            Integer linha = imprimirTodos ? null : FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
            if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento && ((DadosFaturamento) linhas.getValueAt(linha, 1)).getFaturar()) {
                ArrayList<DadosExameFaturamento> exames = null;
                ArrayList<String> arrayExames = null;
                ArrayList<String> arrayMateriais = null;
                DadosFaturamento dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
                try {
                    ExamesNaoFaturar examesNaoFaturar = ExamesNaoFaturar.getNovaInstancia(this.getTopLevelAncestor());
                    examesNaoFaturar.setTitle("Selecionar exames");

                    examesNaoFaturar.setExames(String.valueOf(dados.getCodigoFilial()), dados.getExames());
                    examesNaoFaturar.setVisible(true);
                    // Cancelling the exam selection dialog ends the method without printing and
                    // without clearing faturaSalva.
                    if (!examesNaoFaturar.isOK()) {
                        return;
                    }
                    exames = examesNaoFaturar.getExamesDesmarcados();
                } catch (Exception e) {
                    Funcoes.mensagem(this, "Não foi possível selecionar os exames para impressão", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The arrays collect the exams the user kept, meaning those not in the unchecked
                // list. They stay null both when the dialog returns null and when every exam was
                // unchecked, and both cases pass null to imprimirExames.
                if (exames != null) {
                    for (int i = 0; i < dados.getExamesCount(); i++) {
                        DadosExameFaturamento auxExame = dados.getExame(i);
                        if (!exames.contains(auxExame)) {
                            if (arrayExames == null) {
                                arrayExames = new ArrayList<>();
                            }

                            if (arrayMateriais == null) {
                                arrayMateriais = new ArrayList<>();
                            }
                            // A child exam is replaced by its parent's code and material, so a
                            // parent can appear once per child. The two arrays stay paired by
                            // index.
                            arrayExames.add(auxExame.getExamePai() != null ? auxExame.getExamePai().getCodigo() : auxExame.getCodigoExame());
                            arrayMateriais.add(String.valueOf(auxExame.getExamePai() != null ? auxExame.getExamePai().getMaterial() : auxExame.getCodigoMaterial().intValue()));
                        }
                    }
                }
                int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getRequisicao();
                String codigoFilial = String.valueOf(((DadosFaturamento) linhas.getValueAt(linha, 1)).getCodigoFilial());
                try {
                    RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, this.getTopLevelAncestor(), codigoFilial, String.valueOf(codigoRequisicao), true, ParametrosGerais.getConferencia(), null, arrayExames != null ? arrayExames.toArray(new String[arrayExames.size()]) : null, arrayMateriais != null ? arrayMateriais.toArray(new String[arrayMateriais.size()]) : null, false, "", false, false, null, false, "", false, false, false);
					if(Funcoes.textoVazio(impressoraSelecionada)){
						impressoraSelecionada = retorno.getImpressoraSelecionada(); //Atualiza o cache da impressora nessa sessão
					}
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1896)");
                }
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
            } else {
                Funcoes.mensagem(this, "Nenhuma requisição selecionada para impressão.", JOptionPane.WARNING_MESSAGE);
            }
        }
        faturaSalva = false;
    }

    /**
     * Cria os filtros
     */
    public void montaFiltros() {
        // Rows 0 to 12 hold the filters across three columns. Rows 13 to 17 hold a label in column
        // 0, a field in column 1 and, for the date rows only, a calendar button in column 2.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.insets = new Insets(0, 0, 0, 0);

        panelEsquerdo.add(itemColeta, constraints);
        constraints.gridy = 1;
        panelEsquerdo.add(itemDestino, constraints);
        constraints.gridy = 2;
        panelEsquerdo.add(itemEstacao, constraints);
        constraints.gridy = 3;
        panelEsquerdo.add(itemConvenio, constraints);
        constraints.gridy = 4;
        panelEsquerdo.add(itemSetor, constraints);
        constraints.gridy = 5;
        panelEsquerdo.add(itemGrupo, constraints);
        constraints.gridy = 6;
        panelEsquerdo.add(itemMedico, constraints);
        constraints.gridy = 7;
        panelEsquerdo.add(itemSituacao, constraints);
        constraints.gridy = 8;
        panelEsquerdo.add(itemPaciente, constraints);
        constraints.gridy = 9;
        panelEsquerdo.add(itemExame, constraints);
        constraints.gridy = 10;
        panelEsquerdo.add(itemSituacaoExames, constraints);
        constraints.gridy = 11;
        panelEsquerdo.add(itemUnidadeSaude, constraints);
        constraints.gridy = 12;
        panelEsquerdo.add(itemEmpresa, constraints);
        constraints.gridy = 13;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.weightx = 0;

        panelEsquerdo.add(labelDataInicio, constraints);
        constraints.gridy = 14;
        panelEsquerdo.add(labelDataFim, constraints);
        constraints.gridy = 15;
        panelEsquerdo.add(labelHoraInicio, constraints);
        constraints.gridy = 16;
        panelEsquerdo.add(labelHoraFim, constraints);
        constraints.gridy = 17;
        panelEsquerdo.add(labelVencimento, constraints);

        constraints.gridx = 2;
        constraints.gridy = 13;
        buttonDataInicio.setPreferredSize(new Dimension(20, 20));
        buttonDataInicio.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonDataInicio, constraints);
        constraints.gridy = 14;
        buttonDataFim.setPreferredSize(new Dimension(20, 20));
        buttonDataFim.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonDataFim, constraints);

        constraints.gridy = 17;
        buttonVencimento.setPreferredSize(new Dimension(20, 20));
        buttonVencimento.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonVencimento, constraints);

        constraints.gridx = 1;
        constraints.gridy = 13;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        txtDataInicio.setPreferredSize(new Dimension(90, 20));
        txtDataInicio.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtDataInicio, constraints);
        constraints.gridy = 14;
        txtDataFim.setPreferredSize(new Dimension(90, 20));
        txtDataFim.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtDataFim, constraints);
        constraints.gridy = 15;
        txtHoraInicio.setPreferredSize(new Dimension(90, 20));
        txtHoraInicio.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtHoraInicio, constraints);
        constraints.gridy = 16;
        txtHoraFim.setPreferredSize(new Dimension(90, 20));
        txtHoraFim.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtHoraFim, constraints);
        constraints.gridy = 17;
        txtVencimento.setPreferredSize(new Dimension(90, 20));
        txtVencimento.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtVencimento, constraints);

        constraints.gridx = 0;
        constraints.gridy = 18;
        constraints.gridwidth = 3;
        panelEsquerdo.add(checkConferidas, constraints);

        // The "with result" option exists only for branch type "A" and takes row 19.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            constraints.gridy = 19;
            panelEsquerdo.add(checkComResultado, constraints);
        }
        
        // The Faturar button goes one row below the last checkbox: row 20 for branch type "A",
        // otherwise row 19.
        constraints.gridy = constraints.gridy + 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 3;
        constraints.weightx = 0;
        buttonFaturar.setPreferredSize(new Dimension(100, 20));
        buttonFaturar.setMinimumSize(new Dimension(100, 20));
        panelEsquerdo.add(buttonFaturar, constraints);
        
        constraints.gridy = constraints.gridy + 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.weighty = 1;
        // This empty panel takes all the spare height (weighty 1), which keeps the filters pinned
        // to the top.
        panelEsquerdo.add(new JPanel(), constraints);
    }

    @Override
    public void pressioneiF2() {
        /* Campos de datas com F2 */
        if (txtDataInicio.hasFocus()) {
            Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
        } else if (txtDataFim.hasFocus()) {
            Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
        } else if (txtVencimento.hasFocus()) {
            Funcoes.mostraData(txtVencimento, buttonVencimento, panelEsquerdo, true);
        }
    }

    /**
     * Retorna o modulo de acesso a esta tela
     *
     * @return Long - modulo de acesso
     */
    public static Long getModuloAcesso() {
        // The leading zero is lost in parsing, so the module value is 600200100.
        return Long.parseLong("0600200100");
    }
    
}
