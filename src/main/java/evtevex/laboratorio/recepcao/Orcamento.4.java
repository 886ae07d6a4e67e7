package evtevex.laboratorio.recepcao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Orcamento extends FrmPadrao implements ActionListener {

    public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material", "Metodologia"}) : new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material"});
    private TTextField textSolicitante = new TTextField(100);
    private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textEmail = new TTextField(100);
    private TTextField textContato = new TTextField(80);
    private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textFormaPagamento = new TTextField(5, 1);
    private JLabel labelDescFormaPagamento = new JLabel("");
    private JPopupMenu menuImprimir = new JPopupMenu();
    private JMenuItem menuPadraoIdentificacaoColeta = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
    private JMenu menuIdentificacaoColeta = new JMenu("Identificação de Coleta");
    private OrcamentoBean orcamentoSalvo = null;
    private DadosConvenios[] colunasConvenios = null;
    private boolean orcamentoAprovadoAux = false;

    private void abrirMenuImprimirIdentificacaoColeta() {
        // Rebuilt on every opening so the submenu lists the filial's current layouts, with the
        // default model always first.
        menuIdentificacaoColeta.removeAll();
        menuIdentificacaoColeta.add(menuPadraoIdentificacaoColeta);
        try {
            Set layouts = new LayoutService().loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList(layouts);
                // Sorted by description. Elements that are not LayoutVO compare as equal and keep
                // their relative order.
                Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        return 0;
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            imprimirIdentificacaoColeta(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuIdentificacaoColeta.add(menuSel);
                }
            }
        } catch (Exception ex) {
            // If the layouts cannot be loaded, the whole submenu, default item included, is taken
            // off the print menu.
            menuImprimir.remove(menuIdentificacaoColeta);
        }
    }

    private void imprimirIdentificacaoColeta(boolean usarPadrao, ItemMenuImpressao item) {
        if (!validaCampos(true)) {
            return;
        }

        UsuarioBean usuarioLogado = null;
        try {
            usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n"
                    + e.getMessage(), e.getStackTrace());
            return;
        }

        // Convenio columns come after the fixed ones. This default is used when the chooser is
        // confirmed without a selection.
        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;
        boolean ok = true;
        // The chooser opens only when the grid has more columns than the fixed ones plus one.
        // Cancelling it aborts the print.
        if ((modelo != null) && (modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1)) {
            NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(2);
            ec.setVisible(true);
            ok = ec.getOK();
            if (ok) {
                if (ec.getPosicaoSelecionada() > -1) {
                    // Example: with 5 fixed columns, selected position 2 reads grid column 7.
                    posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
                }
            }
        } else {
            // Without extra columns, the column at the fixed count is used, which maps to
            // colunasConvenios[0].
            posicaoConvenio = QTDE_COLUNAS_FIXAS;
        }

        if (!ok) {
            return;
        }

        try {
            // The budget is saved before printing unless already approved. A failed save stops
            // here.
            if (!orcamentoAprovadoAux) {
                if (!salvar(true, true, false, false, false)) {
                    return;
                }
            }

            FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
            // With usarPadrao the layout code comes from the general parameters. Otherwise item
            // must not be null.
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));
            if (layout != null) {
                layout.setIdentificacaoColeta(new LayoutService().buscaLayoutIdentificacaoColeta(layout));
            }

            int pos = pesquisaPosicaoLinha("Desconto");
            // These defaults apply only when the row is missing. When it exists, the cell must
            // hold a RetornoDesconto or RetornoAcrescimo, or the cast fails.
            RetornoDesconto desconto = new RetornoDesconto(7);
            if (pos > -1) {
                desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);
            }

            pos = pesquisaPosicaoLinha("Acréscimo");
            RetornoAcrescimo acrescimo = new RetornoAcrescimo();
            if (pos > -1) {
                acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);
            }

            pos = pesquisaPosicaoLinha("Total taxas");
            BigDecimal totalTaxas = new BigDecimal("0");
            if (pos > -1) {
                // An empty cell counts as zero. Any other value must have a toString that
                // BigDecimal can parse.
                totalTaxas = new BigDecimal(modelo.getValueAt(pos, posicaoConvenio) != null ? modelo.getValueAt(pos, posicaoConvenio).toString() : "0");
            }

            // This may be -1 when there is no Total row. It is passed on unchanged.
            pos = pesquisaPosicaoLinha("Total");

            // The array index is the column minus the fixed count, e.g. default 6 - 5 = 1.
            DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];
            ModeloGridTable modeloImpressao;

            // A missing layout, or one with no coleta XML, ends the print with only a warning.
            if ((layout == null) || (layout != null && Funcoes.textoVazio(layout.getIdentificacaoColeta()))) {
                Funcoes.mensagem(this, "Modelo de identificação de coleta não definido.", 2);
                return;
            }

            FormaPagamentoVO formaPagamentoVO = null;
            // A FormaPagamentoVO is built only for a numeric code. Its description is whatever the
            // label currently shows.
            if (!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())) {
                formaPagamentoVO = new FormaPagamentoVO();
                formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());
            }

            PacienteBean cliente = null;
            // orcamentoSalvo must be set by this point or this line throws.
            if (orcamentoSalvo.getPaciente() != null) {
                cliente = (PacienteBean) new PacienteService().get(Variaveis.filialPadrao, orcamentoSalvo.getPaciente().getCodigo().toString());
            }

            // If no patient is linked, or the lookup returns nothing, the typed requester fields
            // stand in as the client.
            if (cliente == null) {
                cliente = new PacienteBean();
                cliente.setNome(textSolicitante.getText());
                cliente.setFone(textFone.getText());
                cliente.setEmail(textEmail.getText());
                cliente.setNomeContato(textContato.getText());
                cliente.setFoneContato(textFoneContato.getText());
            }

            modeloImpressao = geraModeloIdentificacaoColeta(pos, filial, cliente, convenio, desconto, acrescimo, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio, totalTaxas);
            if (modelo != null) {
                String xml = layout.getIdentificacaoColeta();
                Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                // Output goes to preview rather than straight to the printer.
                gerador.setPreVisualizar(true);
                gerador.executar(xml, modeloImpressao);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível imprimir a identificação de coleta.\n"
                    + e.getMessage(), e.getStackTrace());
        }
    }

}
