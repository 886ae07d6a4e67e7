/*
 * Provides a Swing screen for collecting lab material. It extends the generic ColetarMaterial
 * screen with ward (Ala) and sector labels, a collection date/time panel and a ward filter. It
 * also adds collection and triage label submenus that print for the selected requisition or for
 * every requisition in the urgent and normal lists. jbInit loads access codes, builds the extra
 * components, runs the parent setup, then attaches the ward filter item and sizes the list rows.
 * buscaDados starts a ThreadDados with the current filters, including the quoted ward list that
 * filtroAlas rebuilds from a selection dialog.
 */
package evtevex.laboratorio.recepcao.coletar.ghosp;

import evtevex.comum.Acesso;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.recepcao.coletar.ColetarMaterial;
import evtevex.laboratorio.recepcao.coletar.ThreadDados;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ColetarMaterialGHosp extends ColetarMaterial {

    /**
     * Ward and sector captions and their value labels. The value labels are filled in
     * mostraDadosRequisicao, cleared in limpaCampos and placed in posicionaComponentes.
     */
    protected JLabel labelAla, labelVAla, labelSetor, labelVSetor;
    protected JPanel panelInfoColeta;
    /**
     * Shows the collection date and time of the requisition's first exam, or an empty text when it
     * has none.
     */
    protected JLabel labelVColeta;
    
    protected JMenuItem itemFiltroAla;
    /**
     * Selected ward codes as a quoted, comma-separated list such as 'A','B'. An empty string means
     * no ward filter; the value is passed to the data thread.
     */
    protected String filtroAlas;
    
    protected JMenu menuEtiquetaColeta;
    protected JMenu menuEtiquetaTriagem;
    
    protected JMenuItem itemImprimirEtiquetaColetaRequisicao;
    protected JMenuItem itemImprimirEtiquetaTriagemRequisicao;
    protected JMenuItem itemImprimirEtiquetaColetaTodas;
    protected JMenuItem itemImprimirEtiquetaTriagemTodas;    

    /**
     * Access codes are loaded first so that the later access checks read the module's codes. The
     * extra components are created before super.jbInit so they already exist when the parent's
     * setup runs.
     */
    @Override
    public void jbInit() throws Exception {
        carregarAcessos();

        
        labelAla = new JLabel("Ala:");
        labelVAla = new JLabel();
        
        labelSetor = new JLabel("Setor:");
        labelVSetor = new JLabel();
        
        itemFiltroAla = ComponenteFactory.novoJMenuItem("Ala", this);
        
        menuEtiquetaColeta = new JMenu("Etiqueta de Coleta");
        menuEtiquetaTriagem = new JMenu("Etiqueta de Triagem");
        
        itemImprimirEtiquetaColetaRequisicao = ComponenteFactory.novoJMenuItem("Requisição", this);
        itemImprimirEtiquetaTriagemRequisicao = ComponenteFactory.novoJMenuItem("Requisição", this);
        itemImprimirEtiquetaColetaTodas = ComponenteFactory.novoJMenuItem("Todas", this);
        itemImprimirEtiquetaTriagemTodas = ComponenteFactory.novoJMenuItem("Todas", this);
        
        // Starts with no ward filter, so the first buscaDados call does not restrict by ward.
        filtroAlas = "";
        
        this.adicionarPanelInfoColeta();
        super.jbInit();
        
        // The ward item joins the parent's filter menu after the parent setup has run.
        menuFiltro.add(itemFiltroAla);
        
        tableNormal.setFixedCellHeight(60);
        // Urgent rows are 76 pixels tall instead of 60 when the urgent-situation filter is in use.
        tableUrgente.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 76 : 60);
        Funcoes.criaBarraDescricao(this, "Coleta de material G-Hosp", "Coleta de materiais de Pacientes da integração", "recepcao/coleta_material.jpg", labelFoto);
        this.defineAcessos();
    }

    private void adicionarPanelInfoColeta() {
        
        panelInfoColeta = new JPanel();
        panelInfoColeta.setLayout(new BoxLayout(panelInfoColeta, BoxLayout.X_AXIS));
        labelVColeta = new JLabel();
        
        panelInfoColeta.add(new JLabel("Coleta:  "));
        panelInfoColeta.add(labelVColeta);
        
    }

    @Override
    protected void buscaDados() {
        // A plain collection filter is quoted value by value before it reaches the thread: "1,2"
        // becomes "'1','2'". A filter that already holds an apostrophe, or is empty, is passed
        // unchanged.
        this.thread = new ThreadDados(this, tableUrgente, tableNormal, Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO), filtroColeta.indexOf("'") == -1 && !Funcoes.textoVazio(filtroColeta) ? "'"+filtroColeta.replaceAll(",", "','")+"'" : filtroColeta, filtroSituacoesConsiderarUrgente, itemOrdenarPorDataAlteracao.isSelected(), filtroEstacoes, filtroConvenios, true);
        // The ward filter is not a constructor argument, so it is set on the new thread before it
        // starts.
        this.thread.setFiltroAlas(filtroAlas);
        ThreadDados.setPodeExecutar(true);
        this.thread.start();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        // The selection is read before the parent handler runs, so it reflects the row selected at
        // the moment of the click. The single-requisition print items act only when this value is
        // above -1.
        long requisicao = requisicaoSelecionada();
        
        super.actionPerformed(e);
        
        if (e.getSource() == itemFiltroAla) {
            
            this.filtroAlas();
            // Hands the rebuilt ward filter to the existing thread object rather than creating a
            // new one.
            this.thread.setFiltroAlas(filtroAlas);
            
        } else if (e.getSource() == itemImprimirEtiquetaColetaRequisicao && requisicao > -1) {
            
            this.imprimirEtiquetaColeta(requisicao);
            
        } else if (e.getSource() == itemImprimirEtiquetaTriagemRequisicao && requisicao > -1) {
            
            this.imprimirEtiquetaTriagem(requisicao);
            
        } else if (e.getSource() == itemImprimirEtiquetaColetaTodas) {
            
            this.imprimirEtiquetasColetaTodas();
            
        } else if (e.getSource() == itemImprimirEtiquetaTriagemTodas) {
            
            this.imprimirEtiquetasTriagemTodas();
            
        } 
        
    }

    /**
     * Prints one collection label per requisition, urgent list first and then normal list, in list
     * order. Empty lists print nothing.
     */
    private void imprimirEtiquetasColetaTodas() {
        
        DadosRequisicao requisicao;
        for (int i = 0; i < tableUrgente.getModel().getSize(); i++) {
            requisicao = (DadosRequisicao) tableUrgente.getModel().getElementAt(i);
            this.imprimirEtiquetaColeta(requisicao.getCodigo());
        }
        
        for (int i = 0; i < tableNormal.getModel().getSize(); i++) {
            requisicao = (DadosRequisicao) tableNormal.getModel().getElementAt(i);
            this.imprimirEtiquetaColeta(requisicao.getCodigo());
        }
        
    }

    /**
     * Same traversal as the collection variant, but prints triage labels.
     */
    private void imprimirEtiquetasTriagemTodas() {
        
        DadosRequisicao requisicao;
        for (int i = 0; i < tableUrgente.getModel().getSize(); i++) {
            requisicao = (DadosRequisicao) tableUrgente.getModel().getElementAt(i);
            this.imprimirEtiquetaTriagem(requisicao.getCodigo());
        }
        
        for (int i = 0; i < tableNormal.getModel().getSize(); i++) {
            requisicao = (DadosRequisicao) tableNormal.getModel().getElementAt(i);
            this.imprimirEtiquetaTriagem(requisicao.getCodigo());
        }
        
    }

    /**
     * Opens a modal selection dialog over the alahospital table and turns the chosen codes into
     * filtroAlas. The current filter is stripped of quotes and split to preselect entries:
     * "'3','7'" becomes ["3","7"].
     */
    private void filtroAlas() {
        DialogoFiltro item = new DialogoFiltro((JFrame) this.getTopLevelAncestor(), "Alas", true);

        Map<Integer, String[]> map = new HashMap<Integer,String []>();

        if (!Funcoes.textoVazio(this.filtroAlas))
            map.put(new Integer(0), this.filtroAlas.replaceAll("'","").split(","));

        // Lists code and description columns, 70 and 0 pixels wide, restricted to the default
        // branch (Variaveis.filialPadrao).
        item.setDados(map, "alahospital", new String[]{"ala_codigo", "ala_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0}, "fil_codigo = " + Variaveis.filialPadrao);
        item.setVisible(true);

        StringBuilder bui = new StringBuilder();
        String sel[] = item.getSelecionados(0);

        // The menu text is reset first and then set back to "Ala ativo" only if a filter remains
        // after the dialog closes.
        this.itemFiltroAla.setText("Ala");
        if (item.ok()) {

            // Wraps each selected code in quotes and separates them with commas: {"3","7"} gives
            // "'3','7'".
            if (sel != null && sel.length > 0) {
                for (int i = 0; i < sel.length; i++) {
                    bui.append("'");
                    bui.append(sel[i]).append("'");
                    if (i < (sel.length - 1))
                        bui.append(",");
                }
            }

            this.filtroAlas = bui.toString();
            bui.delete(0, bui.length());
            bui.append("<filtro>");
            bui.append(this.filtroAlas);
            bui.append("</filtro>");

            // An empty selection confirmed with OK clears the filter to "" and restores the plain
            // menu text.
            if (sel != null && sel.length > 0)
                this.itemFiltroAla.setText("Ala ativo");
            else {
                this.itemFiltroAla.setText("Ala");
                this.filtroAlas = "";
            }

        } else if (!Funcoes.textoVazio(this.filtroAlas)) {
            this.itemFiltroAla.setText("Ala ativo");
        }
    }    
    
    /**
     * Runs the parent layout first, then fits the ward and sector rows at fixed y positions 129
     * and 150, aligned to panelExame's x. To make room, it moves panelColetor down 50 pixels, and
     * moves panelInfo and panelExame down 50 pixels while shrinking their height by 50.
     */
    @Override
    protected void posicionaComponentes() {
        super.posicionaComponentes();
        
        labelAla.setBounds(new Rectangle(panelExame.getX(), 129, 40, 14));
        // The value label starts 73 pixels right of the caption and stretches to the centre
        // panel's width minus (x + 78). For example, x = 10 and width 600 give a 512-pixel label.
        labelVAla.setBounds(new Rectangle(panelExame.getX() + 73, 129, panelCentro.getWidth() - (panelExame.getX()+78), 20));
        
        labelSetor.setBounds(new Rectangle(panelExame.getX(), 150, 40, 20));
        labelVSetor.setBounds(new Rectangle(panelExame.getX() + 73, 150, panelCentro.getWidth() - (panelExame.getX()+78), 20));
        
        ScreenUtil.setBorda(new Component[]{labelVAla,labelVSetor},BorderFactory.createTitledBorder(""));
        
        labelAla.updateUI();
        panelCentro.add(labelAla);
        panelCentro.add(labelVAla);
        panelCentro.add(labelSetor);
        panelCentro.add(labelVSetor);
        panelCentro.revalidate();
        panelCentro.repaint();
        
        panelColetor.setBounds(new Rectangle(panelColetor.getX(), panelColetor.getY() + 50, panelColetor.getWidth(), panelColetor.getHeight()));
        
        // The collection date panel goes on the north edge of panelInfo, above whatever the parent
        // placed there.
        panelInfo.add(panelInfoColeta,BorderLayout.NORTH);
        
        panelInfo.setBounds(new Rectangle(panelInfo.getX(), panelInfo.getY() + 50, panelInfo.getWidth(), panelInfo.getHeight() - 50));
        panelExame.setBounds(new Rectangle(panelExame.getX(), panelExame.getY() + 50, panelExame.getWidth(), panelExame.getHeight() - 50));
        
        this.revalidate();
    }

    /**
     * Assigns the inherited access-code fields for this module: the module code 0201400100 plus 01
     * to 22. Long.parseLong drops the leading zero, so "0201400101" becomes 201400101. It also
     * hides the ignore-collector-box and station-filter items, although montaMenuOpcoes still adds
     * them to menus.
     */
    private void carregarAcessos() {
        ACESSO_ALTERAR_OBS = Long.parseLong("0201400101");
        ACESSO_ALTERAR_RESPOSTA = Long.parseLong("0201400102");
        ACESSO_COLETAR = Long.parseLong("0201400103");
        ACESSO_COLETAR_TODOS = Long.parseLong("0201400104");
        ACESSO_DESMARCAR_COLETADO = Long.parseLong("0201400105");
        ACESSO_ESTORNAR = Long.parseLong("0201400106");
        ACESSO_FILTRO = Long.parseLong("0201400107");
        ACESSO_IGNORAR_COLETOR = Long.parseLong("0201400108");
        ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0201400109");
        ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0201400110");
        ACESSO_IMPRIMIR_CAPA = Long.parseLong("0201400111");
        ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0201400112");
        ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0201400113");
        ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0201400114");
        ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA = Long.parseLong("0201400115");
        ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA = Long.parseLong("0201400116");
        ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0201400117");
        ACESSO_RECOLETA = Long.parseLong("0201400118");
        ACESSO_MARCAR_EXTERNO = Long.parseLong("0201400119");
        ACESSO_NAO_ALTERAR_SITUACAO_SEM_ETIQUETA_IMPRESSA = Long.parseLong("0201400120");
        ACESSO_NAO_RECEBER_MATERIAL_EM_RECOLETA = Long.parseLong("0201400121");
        ACESSO_NAO_VISUALIZAR_REQUISICAO_CONVENIO_APOIADO = Long.parseLong("0201400122");
        
        itemIgnorarBoxColeta.setVisible(false);
        itemFiltroEstacoes.setVisible(false);
    }
    
    /**
     * Extends the parent display with ward, sector and collection time. An empty ward or sector
     * shows as "". The collection time reads exam 0, so the requisition needs at least one exam.
     */
    @Override
    public synchronized void mostraDadosRequisicao(DadosRequisicao requisicao) {
        
        super.mostraDadosRequisicao(requisicao);
        
        labelVAla.setText(!Funcoes.textoVazio(requisicao.getAla()) ? requisicao.getAla() : "");
        labelVSetor.setText(!Funcoes.textoVazio(requisicao.getSetor()) ? requisicao.getSetor() : "");
        
        if (requisicao.getExame(0).getDataHoraColeta() != null) {
            // Formats the collection time as date, a space, then the time from Funcoes.formataHora
            // with false as its second argument.
            labelVColeta.setText(Funcoes.formataData(requisicao.getExame(0).getDataHoraColeta()).concat(" ").concat(Funcoes.formataHora(requisicao.getExame(0).getDataHoraColeta(), false)));
        } else {
            labelVColeta.setText("");
        }
        
    }    

    /**
     * Sets visibility of the close, collect-all and save buttons from the user's access flags. The
     * close button depends on the module code itself.
     */
    @Override
    public void defineAcessos() {
        //MODULO
        this.buttonFechar.setVisible(Acesso.getAcesso(getModuloAcesso()));
        this.buttonColetarTodos.setVisible(Acesso.getAcesso(ACESSO_COLETAR_TODOS));
        this.buttonSalvar.setVisible(Acesso.getAcesso(ACESSO_COLETAR));
        // Stores whether the user may change answers, for use elsewhere in the screen.
        alterarResposta = Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA);
    }

    @Override
    public void limpaCampos() {
        super.limpaCampos();
        
        labelVAla.setText("");
        labelVSetor.setText("");
    }

    /**
     * The filter menu and the urgent-situations item are added only with the filter access; the
     * reversal, recollection and mark-external items each need their own access. The remaining
     * items are always added, and the filter submenu is filled at the end even when it was not put
     * on the popup.
     */
    @Override
    protected void montaMenuOpcoes() {
        if (Acesso.getAcesso(ACESSO_FILTRO)) {
            menuFiltro.setName("menuFiltro");
            popMenu.add(menuFiltro);
            itemSituacoesConsiderarUrgente.setName("itemSituacoesConsiderarUrgente");
            popMenu.add(itemSituacoesConsiderarUrgente);
        }
        
        if (Acesso.getAcesso(ACESSO_ESTORNAR)) {
            popMenu.add(itemEstornar);
            itemEstornar.setName("itemEstornar");
        }
        
        if (Acesso.getAcesso(ACESSO_RECOLETA)) {
            popMenu.add(itemRecoleta);
            itemRecoleta.setName("itemRecoleta");
        }
        
        if (Acesso.getAcesso(ACESSO_MARCAR_EXTERNO)) {
            popMenu.add(itemMarcarExterno);
            itemMarcarExterno.setName("itemMarcarExterno");
        }
        
        popMenu.add(itemImagens);
        itemImagens.setName("itemImagens");
        
        popMenu.add(itemObs);
        itemObs.setName("itemObs");
        
        popMenu.add(itemIgnorarBoxColeta);
        itemIgnorarBoxColeta.setName("itemIgnorarBoxColeta");
        
        popMenu.add(itemOrdenarPorDataAlteracao);
        itemOrdenarPorDataAlteracao.setName("itemOrdenarPorDataAlteracao");
        
        this.adicionarMenuImprimir();
        
        menuFiltro.add(itemFiltroEstacoes);
        itemFiltroEstacoes.setName("itemFiltroEstacoes");
        menuFiltro.add(itemFiltroColeta);
        itemFiltroColeta.setName("itemFiltroColeta");
        menuFiltro.add(itemFiltroConvenios);
        itemFiltroConvenios.setName("itemFiltroConvenios");
    }
    
    /**
     * Builds the print submenu in a fixed order: receipt-type items, then the collection and
     * triage label submenus, then the billing attachment.
     */
    private void adicionarMenuImprimir() {
        popMenu.add(menuImprimir);
        menuImprimir.setName("menuImprimir");

        menuImprimir.add(itemImprimirComprovante);
        itemImprimirComprovante.setName("itemImprimirComprovante");
        menuImprimir.add(itemImprimirAnexo);
        itemImprimirAnexo.setName("itemImprimirAnexo");
        menuImprimir.add(itemImprimirCapa);
        itemImprimirCapa.setName("itemImprimirCapa");
        menuImprimir.add(itemImprimirRecibo);
        itemImprimirRecibo.setName("itemImprimirRecibo");
        
        this.adicionarMenuEtiquetaColeta();
        
        this.adicionarMenuEtiquetaTriagem();
        
        menuImprimir.add(itemImprimirAnexoCobranca);
        itemImprimirAnexoCobranca.setName("itemImprimirAnexoCobranca");
    }

    /**
     * Each label submenu holds the requisition item, the print-all item and the parent's per-exam
     * item, and is then attached to the print menu.
     */
    private void adicionarMenuEtiquetaColeta() {
        
        menuEtiquetaColeta.add(itemImprimirEtiquetaColetaRequisicao);
        menuEtiquetaColeta.setName("itemImprimirColetaRequisicao");
        menuEtiquetaColeta.add(itemImprimirEtiquetaColetaTodas);
        menuEtiquetaColeta.setName("itemImprimirColetaTodas");
        menuEtiquetaColeta.add(itemImprimirEtqColetaExame);
        menuEtiquetaColeta.setName("itemImprimirEtqColetaExame");
        
        menuImprimir.add(menuEtiquetaColeta);
        
    }

    private void adicionarMenuEtiquetaTriagem() {
        
        menuEtiquetaTriagem.add(itemImprimirEtiquetaTriagemRequisicao);
        menuEtiquetaTriagem.setName("itemImprimirTriagemRequisicao");
        menuEtiquetaTriagem.add(itemImprimirEtiquetaTriagemTodas);
        menuEtiquetaTriagem.setName("itemImprimirTriagemTodas");
        menuEtiquetaTriagem.add(itemImprimirEtqTriagemExame);
        menuEtiquetaTriagem.setName("itemImprimirEtqTriagemExame");
        
        menuImprimir.add(menuEtiquetaTriagem);
        
    }
    
    /**
     * Module access code checked for the close button; parsed, it is 201400100, the shared prefix
     * of the codes set in carregarAcessos.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0201400100");
    }

}
