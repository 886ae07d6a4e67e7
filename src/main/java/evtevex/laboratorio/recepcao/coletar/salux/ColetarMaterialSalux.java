/*
 * Runs the sample collection screen for requests that come from the Salux integration. It reuses
 * the inherited ColetarMaterial screen and replaces its station and collection filters with a
 * three-way "Coleta" menu driven by FiltroColetaSalux. The chosen filter is kept in
 * filtroColetaSalux, saved as a local parameter and pushed into the ThreadDadosSalux loader that
 * buscaDados starts. The "Iniciar Coleta" button sends each marked exam to SaluxService and flags
 * the request as in coleta only when every call succeeds. Typing a code either selects a request
 * that is already listed or looks it up through ColetarMaterialSaluxService and appends it to the
 * urgent list.
 */
package evtevex.laboratorio.recepcao.coletar.salux;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.integracaohospitais.util.salux.service.SaluxService;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.coletar.ColetarMaterial;
import evtevex.laboratorio.recepcao.coletar.ThreadDados;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.service.recepcao.coletar.ColetarMaterialSaluxService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.awt.Image;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

public class ColetarMaterialSalux extends ColetarMaterial {
    private JButton buttonIniciarColeta;
    private JMenuItem itemFiltroColetaTodas;
    private JMenuItem itemFiltroColetaEmColeta;
    private JMenuItem itemFiltroColetaSemMarcacaoColeta;

    /**
     * Current collection filter. It starts from the saved local parameter, changes through the
     * Coleta menu and is read by buscaDados when the loader thread is built.
     */
    private FiltroColetaSalux filtroColetaSalux;
    /**
     * Suffix appended to the label of the menu item whose filter is active, so the item reads for
     * example "Todas ativo".
     */
    private static final String LABEL_FILTRO_ATIVO = " ativo";

    /**
     * Access identifier passed both to the exam loading in mostraDadosRequisicao and to the loader
     * thread in buscaDados; carregarAcessos assigns it again with the same value.
     */
    public static long ACESSO_DESMARCAR_COLETADO = Long.parseLong("0201500105");

    /**
     * Created in jbInit before any data is loaded, because mostraDadosRequisicao and
     * posicionaCodigo both call it.
     */
    private ColetarMaterialSaluxService service;

    @Override
    public void jbInit() throws Exception {
        // The order of these steps matters. Access identifiers and saved filters are set before
        // the base setup runs. Filter marking needs the Coleta items that
        // configurarCompoenetesPersonalizados creates. The listener needs the button created in
        // that same step, so moving either call earlier would meet null components.
        carregarAcessos();
        this.service = new ColetarMaterialSaluxService();

        this.definirFiltrosSelecionados();
        super.jbInit();
        this.configurarCompoenetesPersonalizados();

        this.definirFiltroColetaAtivo(getMenuFromFiltro());
        Funcoes.criaBarraDescricao(this, "Coleta de material Salux", "Coleta de materiais de Pacientes da integração", "coleta_material.jpg", labelFoto);

        this.defineAcessos();
        this.carregarListenner();
    }

    private void definirFiltrosSelecionados() {
        filtroEstacoes = "";
        filtroColeta = "";

        // The saved value has the form "<filtro>emColeta</filtro>", as written by
        // salvarFiltroColetaAtivo, and StringUtil.getValor extracts "emColeta" from it. When no
        // parameter is saved, the TODAS value is used.
        String filtroColetaSaluxSalvo = ParametrosLocais.getParametro("filtroColetaSalux") != null ?
                StringUtil.getValor(ParametrosLocais.getParametro("filtroColetaSalux"), "filtro") :
                FiltroColetaSalux.TODAS.getValorFiltro();

        this.filtroColetaSalux = FiltroColetaSalux.getFiltroColetaSaluxFromValorFiltro(filtroColetaSaluxSalvo);

        // The per-user ordering option is applied only when both the parameter and its
        // "ordenarporalteracao" entry are non-empty. Boolean.valueOf turns any text other than
        // "true", in any letter case, into false.
        String parametros = ParametrosUsuarios.getValor("ColetarMaterial.ordenarPorAlteracao");
        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, "ordenarporalteracao");
            if (!Funcoes.textoVazio(tmp)) {
                itemOrdenarPorDataAlteracao.setSelected(Boolean.valueOf(tmp));
            }
        }
    }

    private JMenuItem getMenuFromFiltro() {
        switch (this.filtroColetaSalux) {
            case EM_COLETA:
                return itemFiltroColetaEmColeta;

            case SEM_MARCACAO_COLETA:
                return itemFiltroColetaSemMarcacaoColeta;

            default:
                return itemFiltroColetaTodas;
        }
    }

    private void configurarCompoenetesPersonalizados() {
        this.tableNormal.setFixedCellHeight(66);
        // Urgent rows are taller (82 instead of 66) when the filter of situations treated as
        // urgent is in use; normal rows always use 66.
        this.tableUrgente.setFixedCellHeight(this.utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 82 : 66);

        // Removes the inherited items this screen does not use. The convenio filter is removed and
        // added again so that it comes after the new Coleta menu.
        popMenu.remove(itemIgnorarBoxColeta);
        menuFiltro.remove(itemFiltroEstacoes);
        menuFiltro.remove(itemFiltroColeta);
        menuFiltro.remove(itemFiltroConvenios);

        menuFiltro.add(this.configurarMenuColeta());
        menuFiltro.add(itemFiltroConvenios);

        buttonChamar.setVisible(false);
        buttonSenha.setVisible(false);

        // Extra button whose collection-start logic is attached in carregarListenner.
        this.buttonIniciarColeta = new JButton("Iniciar Coleta");
        panelBotoesA.add(this.buttonIniciarColeta);
    }

    private JMenu configurarMenuColeta() {
        JMenu menuColeta = new JMenu("Coleta");

        // Each item is registered with this screen as its listener so that actionPerformed
        // receives its clicks. The names set below must equal the nomeFiltro values, because
        // definirFiltroColetaAtivo and salvarFiltroColetaAtivo match items by getName().
        this.itemFiltroColetaTodas = ComponenteFactory.novoJMenuItem(FiltroColetaSalux.TODAS.getLabelFiltro(), this);
        this.itemFiltroColetaEmColeta = ComponenteFactory.novoJMenuItem(FiltroColetaSalux.EM_COLETA.getLabelFiltro(), this);
        this.itemFiltroColetaSemMarcacaoColeta = ComponenteFactory.novoJMenuItem(FiltroColetaSalux.SEM_MARCACAO_COLETA.getLabelFiltro(), this);

        menuColeta.add(this.itemFiltroColetaTodas);
        itemFiltroColetaTodas.setName("itemFiltroColetaTodas");

        menuColeta.add(this.itemFiltroColetaEmColeta);
        itemFiltroColetaEmColeta.setName("itemFiltroColetaEmColeta");

        menuColeta.add(this.itemFiltroColetaSemMarcacaoColeta);
        itemFiltroColetaSemMarcacaoColeta.setName("itemFiltroColetaSemMarcacaoColeta");

        return menuColeta;
    }

    private void carregarListenner() {
        this.buttonIniciarColeta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Proceeds only when a request is selected, that is, when the returned code is
                    // not negative.
                    long requisicao = requisicaoSelecionada();
                    if (requisicao > -1) {
                        DadosRequisicao dadosRequisicao = achaObjetoRequisicao(requisicao);
                        SaluxService service = new SaluxService();
                        Map<String, Boolean> examesComColetaIniciada = new HashMap<>();
                        // Only exam rows whose column 8 holds "T" are sent to Salux; column 13 of
                        // the same row holds the exam object whose Salux sequence is used.
                        for (int i = 0; i < modeloExame.getRowCount(); i++) {
                            if (modeloExame.getValueAt(i, 8).toString().equals("T")) {
                                DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExame.getValueAt(i, 13);
                                boolean coletaIniciadaSalux = service.registrarColeta(String.valueOf(dadosRequisicao.getConvenio().getCodigo()),
                                        String.valueOf(requisicao),
                                        dadosRequisicao.getIdRequisicaoSalux(), exameRequisicao.getSequenciaSalux());
                                // Results are keyed by exam description, so two marked rows with
                                // the same description keep only the later result.
                                examesComColetaIniciada.put(exameRequisicao.getExame().getDescricao(), coletaIniciadaSalux);
                            }
                        }

                        // With no row marked "T" nothing was registered, so the request is not
                        // flagged as in coleta.
                        boolean coletasIniciadasSalux = !examesComColetaIniciada.isEmpty() && examesComColetaIniciada.entrySet().stream()
                                .allMatch(exame -> exame.getValue().equals(true));

                        // For example, three marked exams returning true, true and false give
                        // false, and that same value goes both to the request flag and to the
                        // start-date update.
                        dadosRequisicao.setEmColetaSalux(coletasIniciadasSalux);
                        service.atualizarDataInicioColeta(coletasIniciadasSalux, String.valueOf(requisicao), dadosRequisicao.getIdRequisicaoSalux());

                        // Both lists are repainted so the changed in-coleta state of the request
                        // is redrawn.
                        tableUrgente.repaint();
                        tableNormal.repaint();
                    }
                } catch (Exception e1) {
                    // Any exception stops the remaining rows and skips the flag and start-date
                    // update.
                    ErrorLogger.mostraMensagem(ColetarMaterialSalux.this, "Erro ao atualizar situacao do eaxme.\n" + e1.getMessage(), e1.getStackTrace());
                }
            }
        });
    }

    @Override
    public void defineAcessos() {
        // The close button depends on the module access from getModuloAcesso; the other controls
        // depend on the identifiers assigned in carregarAcessos.
        buttonFechar.setVisible(Acesso.getAcesso(getModuloAcesso()));
        buttonColetarTodos.setVisible(Acesso.getAcesso(ACESSO_COLETAR_TODOS));
        buttonSalvar.setVisible(Acesso.getAcesso(ACESSO_COLETAR));
        this.alterarResposta = Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA);
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0201500100");
    }

    public synchronized void mostraDadosRequisicao(DadosRequisicao requisicao) {
        this.txtCodRequisicao.setText(String.valueOf(requisicao.getCodigo()));
        labelVPaciente.setText(requisicao.getPaciente());
        labelVPaciente.setNomeSocial(requisicao.getNomeSocial());
        labelVIdade.setText(requisicao.getIdade());
        labelVIdade.setToolTipText(Funcoes.getIdadePorExtenso(requisicao.getDataNascimento(), requisicao.getReqData()));
        labelVSexo.setText(requisicao.getSexo());
        labelVUsuarioReq.setText(requisicao.getUsuario());
        labelVConvenio.setText(requisicao.getConvenio().getFantasia());
        labelVMedico.setText(requisicao.getMedico());
        txtClinicos.setText(requisicao.getDadosClinicos());

        observacaoSelecionada = requisicao.getObs();
        biometriaPaciente = requisicao.getBiometriaPaciente();
        integracaoHospital = requisicao.getIntegracaoHospital();

        this.configuraBotaoChamar(requisicao.getBoxColeta());
        this.controlaCampos(false);

        // Cleared first so that a previous patient's photo is not kept when the new request has no
        // photo or its photo fails to decode.
        fotoPaciente = null;
        // A null or empty photo clears the label icon and repaints up to the top-level window.
        if (DBUtil.campoNull(requisicao.getFoto()) || Funcoes.textoVazio(requisicao.getFoto())) {
            if (labelFoto != null) {
                labelFoto.setIcon(null);
                labelFoto.revalidate();
                labelFoto.repaint();
            }

            if (labelFoto != null && labelFoto.getTopLevelAncestor() != null) {
                labelFoto.getTopLevelAncestor().repaint();
            }

        } else {
            // The photo is held as Base64 text; the decoded bytes become the ImageIcon kept in
            // fotoPaciente.
            String imagem64 = requisicao.getFoto();
            try {
                fotoPaciente = new ImageIcon((new Base64()).decode(imagem64));
                // Scaled to 90x80.
                labelFoto.setIcon(new ImageIcon(fotoPaciente.getImage().getScaledInstance(90, 80, Image.SCALE_SMOOTH)));
                labelFoto.revalidate();
                labelFoto.repaint();
                labelFoto.getTopLevelAncestor().repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao carregar foto.\n" + ex.getMessage(), ex.getStackTrace());
            }

            this.posicionaComponentes();
        }

        try {
            // Other guias linked to the request are shown in the multiguia label, which is hidden
            // when there are none.
            Integer[] guias = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, String.valueOf(requisicao.getCodigo()));
            labelMultiguia.setVisible(guias != null && guias.length > 0);
            this.posicionaComponentes();
            if (guias != null && guias.length > 0) {
                StringBuilder buf = new StringBuilder();
                Integer[] integers = guias;
                int quantidade = guias.length;

                // The guia numbers are joined with commas. For example, {12, 15} builds "12,15"
                // and the label "Multiguias: 12,15", while a single 7 gives "Multiguia: 7".
                for (int indice = 0; indice < quantidade; ++indice) {
                    int s = integers[indice];
                    buf.append(buf.toString().length() > 0 ? "," : "").append(s);
                }

                labelMultiguia.setText("Multiguia" + (guias.length > 1 ? "s: " : ": ") + buf.toString());
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ColetarMaterial (1091)");
        }

        try {
            // Loads the exams of the request, passing the unmark access and the sector ordering
            // setting. On SQLException the error is shown and the request as received is used to
            // fill the table.
            requisicao = this.service.carregarDadosExameRequisicao(requisicao, Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO), ParametrosGerais.getOrdenarSetor());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Erro ao carregar dados dos exames.\n" + e.getMessage(), e.getStackTrace());
        }

        this.atualizaObjetosExames(requisicao);
        labelVUsuario.setText("");
        labelVDataHora.setText("");
        txtInfo.setText("");
        this.status = 3;
        this.controlaCampos(false);
        // The first exam row is selected. Focus is requested through invokeLater, so it is applied
        // after the current event has been handled.
        if (ColetarMaterialSalux.modeloExame.getRowCount() > 0) {
            ColetarMaterialSalux.tableExame.setRowSelectionInterval(0, 0);
        }

        if (ColetarMaterialSalux.modeloExame.getRowCount() > 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ColetarMaterial.tableExame.grabFocus();
                }
            });
        }

        // The print items are relabeled to refer to the selected exam.
        itemImprimirEtqColetaExame.setText("Etiqueta de coleta (selecionada)");
        itemImprimirEtqTriagemExame.setText("Etiqueta de triagem (selecionada)");
    }

    @Override
    protected void buscaDados() {
        // Each call builds a new loader with the current filter value, urgent-situation filter,
        // ordering choice and convenio filter. Keeping it in the thread field lets
        // salvarFiltroColetaAtivo pass later filter changes to it.
        this.thread = new ThreadDadosSalux(
                this, tableUrgente, tableNormal, Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO), this.filtroColetaSalux.getValorFiltro(), filtroSituacoesConsiderarUrgente,
                itemOrdenarPorDataAlteracao.isSelected(), filtroConvenios);
        // The shared run flag is set before start, so the new loader is allowed to run.
        ThreadDados.setPodeExecutar(true);
        this.thread.start();
    }

    public void actionPerformed(ActionEvent e) {
        // The inherited handler deals with the base screen's controls first; the checks below
        // handle only the three Coleta items.
        super.actionPerformed(e);

        if (e.getSource() == this.itemFiltroColetaTodas) {
            this.definirFiltroColetaAtivo((JMenuItem) e.getSource());
        }

        if (e.getSource() == this.itemFiltroColetaEmColeta) {
            this.definirFiltroColetaAtivo((JMenuItem) e.getSource());
        }

        if (e.getSource() == this.itemFiltroColetaSemMarcacaoColeta) {
            this.definirFiltroColetaAtivo((JMenuItem) e.getSource());
        }
    }

    private void definirFiltroColetaAtivo(JMenuItem item) {
        // Only the item whose name matches gets the " ativo" suffix and the other two get their
        // plain labels back. For example, choosing "itemFiltroColetaEmColeta" shows "Somente 'Em
        // coleta' ativo".
        this.itemFiltroColetaTodas.setText(item.getName().equals(FiltroColetaSalux.TODAS.getNomeFiltro()) ? FiltroColetaSalux.TODAS.getLabelFiltro().concat(LABEL_FILTRO_ATIVO) : FiltroColetaSalux.TODAS.getLabelFiltro());
        this.itemFiltroColetaEmColeta.setText(item.getName().equals(FiltroColetaSalux.EM_COLETA.getNomeFiltro()) ? FiltroColetaSalux.EM_COLETA.getLabelFiltro().concat(LABEL_FILTRO_ATIVO) : FiltroColetaSalux.EM_COLETA.getLabelFiltro());
        this.itemFiltroColetaSemMarcacaoColeta.setText(item.getName().equals(FiltroColetaSalux.SEM_MARCACAO_COLETA.getNomeFiltro()) ? FiltroColetaSalux.SEM_MARCACAO_COLETA.getLabelFiltro().concat(LABEL_FILTRO_ATIVO) : FiltroColetaSalux.SEM_MARCACAO_COLETA.getLabelFiltro());

        this.salvarFiltroColetaAtivo(item);
    }

    private void salvarFiltroColetaAtivo(JMenuItem item) {
        // Matching is case-insensitive on the item name. When no filter matches, neither the field
        // nor the thread changes, but the current value is still saved again.
        for (FiltroColetaSalux f : FiltroColetaSalux.values()) {
            if (item.getName().equalsIgnoreCase(f.getNomeFiltro())) {
                this.filtroColetaSalux = f;
                this.thread.setFiltroColetaSalux(f);
                break;
            }
        }

        StringBuilder filtroSelecionado = new StringBuilder("<filtro>")
                .append(this.filtroColetaSalux.getValorFiltro())
                .append("</filtro>");

        // The value is saved in the form read by definirFiltrosSelecionados on the next start, for
        // example "<filtro>semMarcacaoColeta</filtro>".
        ParametrosLocais.setParametro("filtroColetaSalux", filtroSelecionado.toString());
        ParametrosLocais.salvaParametros();
    }

    private void carregarAcessos() {
        // Overwrites the inherited access identifiers with this screen's own values; defineAcessos
        // and the inherited checks read them.
        ACESSO_ALTERAR_OBS = Long.parseLong("0201500101");
        ACESSO_ALTERAR_RESPOSTA = Long.parseLong("0201500102");
        ACESSO_COLETAR = Long.parseLong("0201500103");
        ACESSO_COLETAR_TODOS = Long.parseLong("0201500104");
        ColetarMaterialSalux.ACESSO_DESMARCAR_COLETADO = Long.parseLong("0201500105");
        ACESSO_ESTORNAR = Long.parseLong("0201500106");
        ACESSO_FILTRO = Long.parseLong("0201500107");
        ACESSO_IGNORAR_COLETOR = Long.parseLong("0201500108");
        ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0201500109");
        ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0201500110");
        ACESSO_IMPRIMIR_CAPA = Long.parseLong("0201500111");
        ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0201500112");
        ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0201500113");
        ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0201500114");
        ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA = Long.parseLong("0201500115");
        ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA = Long.parseLong("0201500116");
        ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0201500117");
        ACESSO_RECOLETA = Long.parseLong("0201500118");
        ACESSO_MARCAR_EXTERNO = Long.parseLong("0201500119");
        ACESSO_NAO_ALTERAR_SITUACAO_SEM_ETIQUETA_IMPRESSA = Long.parseLong("0201500120");
        ColetarMaterialSalux.ACESSO_NAO_RECEBER_MATERIAL_EM_RECOLETA = Long.parseLong("0201500121");
        ACESSO_NAO_VISUALIZAR_REQUISICAO_CONVENIO_APOIADO = Long.parseLong("0201500122");

        // The box and station items are hidden here as well as removed from their menus in
        // configurarCompoenetesPersonalizados.
        itemIgnorarBoxColeta.setVisible(false);
        itemFiltroEstacoes.setVisible(false);
    }

    @Override
    protected void posicionaCodigo(String codigo) {
        // Input that is not numeric is ignored and nothing on screen changes.
        if (!Funcoes.isNumeric(codigo)) {
            return;
        }

        codigo = this.pegaCodigoRequisicao(codigo);
        // A request that is already listed is only selected; fields are enabled only when a lookup
        // is needed.
        boolean requisicaoEmExibicao = this.requisicaoEmExibicao(codigo);
        this.controlaCampos(!requisicaoEmExibicao);
        if (!requisicaoEmExibicao) {
            try {
                Registro reg = this.service.pesquisarRequisicaoPorCodigo(codigo);

                // An empty req_codigo means the lookup found nothing. The typed text is selected
                // so it can be retyped at once.
                if (Funcoes.textoVazio(reg.getString("req_codigo"))) {
                    Funcoes.mensagem(this, "Requisição não localizada", Funcoes.MENSAGEM_AVISO);
                    this.txtCodRequisicao.selectAll();
                    this.txtCodRequisicao.grabFocus();
                    return;
                }

                // Stops here when the request belongs to another station and the user declined to
                // continue.
                if (this.requisicaoPertenceOutraEstacao(reg)) {
                    return;
                }

                DadosRequisicao dadosRequisicao = this.service.getDadosRequisicao(reg);
                if (dadosRequisicao != null) {
                    this.mostraDadosRequisicao(dadosRequisicao);

                    // The found request is appended at the end of the urgent list, flagged through
                    // setAdicionarPorF2, and then selected and scrolled into view.
                    dadosRequisicao.setLisBoxParent(this.tableUrgente);
                    dadosRequisicao.setAdicionarPorF2(true);
                    ((DefaultListModel) this.tableUrgente.getModel()).addElement(dadosRequisicao);
                    int pos = ((DefaultListModel) this.tableUrgente.getModel()).getSize() - 1;
                    this.tableUrgente.setSelectedIndex(pos);
                    this.tableUrgente.scrollRectToVisible(this.tableUrgente.getCellBounds(pos, pos));
                }

                if (tableExame.getRowCount() > 0) {
                    tableExame.setRowSelectionInterval(0, 0);
                    tableExame.grabFocus();
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ColetarMaterialSalux (567)");
            }

        }
    }

    /**
     * The check runs only when this station has a code and it differs from the request's
     * est_codigo. A true result tells posicionaCodigo to stop.
     */
    private boolean requisicaoPertenceOutraEstacao(Registro reg) {
        boolean pertenceOutraEstacao = false;
        if (!Funcoes.textoVazio(Variaveis.codigoEstacao) && Integer.parseInt(Variaveis.codigoEstacao) != reg.getInt("est_codigo")) {
            pertenceOutraEstacao = this.coletaConfirmada();
        }

        return pertenceOutraEstacao;
    }

    private boolean coletaConfirmada() {
        // NO_OPTION reloads whichever list selection exists, normal list first, and makes the
        // caller stop before showing the looked-up request.
        if (Funcoes.mensagem(this, "A requisição pertence a outra estação, \ndeseja continuar a coleta?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
            if (tableNormal.getSelectedIndex() > -1) {
                this.atualizaDadosSelecaoNormal();
            } else if (tableUrgente.getSelectedIndex() > -1) {
                this.atualizaDadosSelecaoUrgente();
            }

            return true;
        }

        // A yes answer, or any answer other than no, returns false so the lookup continues.
        return false;
    }

    /**
     * Searches the urgent list first and then the normal list. Both are always searched, so a
     * request present in both ends with the normal-list match selected. An empty code returns
     * false and leaves the selection as it is.
     */
    private boolean requisicaoEmExibicao(String codigo) {
        boolean emExibicao = false;
        JList tabela = tableNormal;
        if (!Funcoes.textoVazio(codigo)) {
            tabela = tableUrgente;
            DefaultListModel m = (DefaultListModel) tabela.getModel();

            int i;
            for (i = 0; i < m.getSize(); ++i) {
                if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
                    tabela.setSelectedIndex(i);
                    tabela.scrollRectToVisible(tabela.getCellBounds(i, i));
                    emExibicao = true;
                    break;
                }
            }

            tabela = tableNormal;
            m = (DefaultListModel) tabela.getModel();

            for (i = 0; i < m.getSize(); ++i) {
                if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
                    tabela.setSelectedIndex(i);
                    tabela.scrollRectToVisible(tabela.getCellBounds(i, i));
                    emExibicao = true;
                    break;
                }
            }
        }

        return emExibicao;
    }
}
