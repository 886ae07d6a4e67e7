package evtevex.laboratorio.recepcao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class Orcamento extends FrmPadrao implements ActionListener {

    /**
     * Exam columns come first and convênio columns start right after them, so convênio i sits at
     * model column i + this value. For example, with metodologia pricing off, the first convênio
     * is read at column 5 and the second at column 6.
     */
    public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;

    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ?
                                     new ModeloGridTable(new String[] {
                                     		"#",
                                     		"Código",
                                     		"Exame",
                                     		"Material",
                                     		"Metodologia"
                                     }) :
                                     new ModeloGridTable(new String[] {
                                     		"#",
                                     		"Código",
                                     		"Exame",
                                     		"Material"
                                     });
    
    private JTable tabela = new JTable(modelo);
    
    private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JLabel labelDataHora = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextField textCodigoPaciente = new TTextField(10,1);
    private JLabel labelNomePaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextField textSolicitante = new TTextField(100);
    private TTextField textProprietario = new TTextField(100);
    private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textEmail = new TTextField(100);
    private TTextField textContato = new TTextField(80);
    private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    private TTextField textCodigoMedico = new TTextField(10, 1);
    private JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
    private JLabel labelDescricaoMedico = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textValidade = new TTextField(20, 4);
    private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));

    // Percentuais de acrescimo e desconto
    private TTextField textAcrescimo = new TTextField(8, 2, 2);
    private JComboBox comboAcrescimo = new JComboBox(new String[] {"%", "$"});
    private TTextField textDesconto = new TTextField(8, 2, 2);
    private JComboBox comboDesconto = new JComboBox(new String[] {"%", "$"});

    private TTextField textFormaPagamento = new TTextField(5,1);
    private JLabel labelDescFormaPagamento = new JLabel("");

    private JPopupMenu menuImprimir = new JPopupMenu();
    private JMenuItem menuPadraoOrcamento = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
    private JMenuItem menuPadraoProposta = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
    private JMenu menuOrcamento = new JMenu("Orçamento");
    private JMenuItem menuInstrucoesColetaSelecionado = ComponenteFactory.novoJMenuItem(menuInstrucoesColeta, "Exame Selecionado", this);
    private JMenu menuInstrucoesColetaTodos = ComponenteFactory.novoJMenu(menuInstrucoesColeta, "Todos os Exames", '\0');
    private JMenu menuProposta = new JMenu("Proposta");
    private JMenu menuEnviarEmail = new JMenu("Enviar e-mail de proposta");
    private JMenu menuPadraoEmailCliente = new JMenu(TRATAMENTO_PESSOA);
    private JMenu menuPadraoEmailConvenio = new JMenu("Convênio");

    /**
     * A value of 3 makes getBeanPreenchido keep the code from the label and prefill the approver
     * dialog.
     */
    private int status = 1;


    /**
     * This method builds the bean from the form fields and from the grid: one
     * OrcamentoConvenioBean per convênio column, each listing every exam row above "Total".
     */
    protected AbstractThreadBean getBeanPreenchido(boolean aprovar) throws Exception {

        OrcamentoBean bean = new OrcamentoBean();

        // A new orçamento has no code yet, so the code is only set when the label shows one.
        if(!Funcoes.textoVazio(labelCodigo.getText())) {
            bean.setCodigo(Integer.parseInt(labelCodigo.getText()));
        }

        String aprovadoPor = null;
        if(aprovar) {

            // Filial type "A" keeps reopening the dialog until an approver is given. Other types
            // accept a single answer, which may be null.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")){
                while(aprovadoPor == null) {

                    DialogAprovadoPor telaAprovadoPor = new DialogAprovadoPor((Window) getTopLevelAncestor());
                    // In status 3 the dialog opens prefilled with the approver held by the bean.
                    if (this.status == 3) {
                        telaAprovadoPor.setTextFieldAprovadoPor(bean.getAprovadorPor());
                    }
                    telaAprovadoPor.visualizar();
                    aprovadoPor = telaAprovadoPor.getTextFieldAprovadoPor();
                }
            }
            else{
                final DialogAprovadoPor telaAprovadoPor = new DialogAprovadoPor((Window) getTopLevelAncestor());
                telaAprovadoPor.visualizar();
                aprovadoPor = telaAprovadoPor.getTextFieldAprovadoPor();
            }

        }
        // The approval fields are always set. When aprovar is false, aprovadoPor stays null and
        // the date and user come from the values kept on the form.
        bean.setAprovadorPor(aprovadoPor);
        bean.setDataHoraAprovacao(this.dataAprovacaoAux);
        bean.setUsuarioAprovacao(this.usuarioAprovacaoAux);
        // The label must follow "dd/MM/yyyy HH:mm" for this conversion to succeed.
        bean.setDataHora(Funcoes.stringToDate("dd/MM/yyyy HH:mm",labelDataHora.getText()));

        UsuarioVO usuario = new UsuarioVO();
        UsuarioService usuarioService = new UsuarioService();
        usuario = (UsuarioVO) usuarioService.getVO(Variaveis.login);
        bean.setUsuario(usuario);

        FilialVO filial = new FilialVO();
        // filialPadrao must hold a numeric code, or parseInt throws and no bean is built.
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        bean.setFilial(filial);

        // Status 3 always carries the code from the label.
        if (status == 3) {
            bean.setCodigo(Integer.parseInt(labelCodigo.getText()));
        }

        bean.setObservacao(textObservacao.getText());
        bean.setValidade(textValidade.getText());

        bean.setContato(textContato.getText());
        bean.setEmail(textEmail.getText());
        bean.setFone(textFone.getText());
        bean.setFoneContato(textFoneContato.getText());
        bean.setSolicitante(textSolicitante.getText());
        bean.setProprietario(textProprietario.getText());

        // The paciente is only loaded when the code is numeric and the search did not mark it as
        // "Não cadastrado".
        if (Funcoes.isNumeric(textCodigoPaciente.getText()) && !labelNomePaciente.getText().equals("Não cadastrado")) {
            PacienteService pacienteService = new PacienteService();
            PacienteVO paciente = (PacienteVO) pacienteService.getVO(Variaveis.filialPadrao, textCodigoPaciente.getText());
            bean.setPaciente(paciente);
        }

        // All four are cleared first, so each of desconto and acréscimo ends up with only the
        // percentage or only the value, as chosen in its combo. A non-numeric field leaves both
        // null.
        bean.setPercentualDesconto(null);
        bean.setValorDesconto(null);
        bean.setPercentualAcrescimo(null);
        bean.setValorAcrescimo(null);
        if (Funcoes.isNumeric(textDesconto.getText())) {
            if (comboDesconto.getSelectedItem().toString().equals("%")) {
                bean.setPercentualDesconto(Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())));
            } else {
                bean.setValorDesconto(Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())));
            }
        }
        if (Funcoes.isNumeric(textAcrescimo.getText())) {
            if (comboAcrescimo.getSelectedItem().toString().equals("%")) {
                bean.setPercentualAcrescimo(Double.parseDouble(Funcoes.limpaDecimal(textAcrescimo.getText())));
            } else {
                bean.setValorAcrescimo(Double.parseDouble(Funcoes.limpaDecimal(textAcrescimo.getText())));
            }
        }

        // A payment method is attached only for a numeric code. Its description is taken from the
        // label, not reloaded.
        if (!Funcoes.textoVazio(textFormaPagamento.getText()) && Funcoes.isNumeric(textFormaPagamento.getText())) {
            FormaPagamentoVO fpg = new FormaPagamentoVO();
            fpg.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
            fpg.setDescricao(labelDescFormaPagamento.getText());
            fpg.setFilial(bean.getFilial());
            bean.setFormaPagamento(fpg);
        }
        bean.setTaxas(taxas);

        ArrayList<OrcamentoConvenioBean> convenios = new ArrayList<OrcamentoConvenioBean>();
        for (int i=0; i<colunasConvenios.length; i++) {

            DadosConvenios dados = colunasConvenios[i];
            OrcamentoConvenioBean convenioBean = new OrcamentoConvenioBean();

            convenioBean.setFilial(filial);
            convenioBean.setOrcamento((OrcamentoVO) bean.toVO());
            // Exam rows are the rows above the "Total" row. Rows at or below it are summary rows
            // and are never saved as exams.
            int posTotal = pesquisaPosicaoLinha("Total");

            // This is where getBeanPreenchido reads convênio i in the grid. It depends on
            // QTDE_COLUNAS_FIXAS matching the number of fixed columns in the model.
            int posicaoConvenio = i+QTDE_COLUNAS_FIXAS;
            if (posicaoConvenio < 0) {
                throw new Exception("Posição do convênio não localizada [pos:"+String.valueOf(i)+"], [total:"+String.valueOf(posTotal)+"]");
            }
            // The cell holds formatted text, so limpaDecimal runs before parsing the total.
            convenioBean.setValorTotal(Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(posTotal, posicaoConvenio).toString())));
            ConvenioVO con = new ConvenioVO();
            con.setFilial(filial);
            con.setCodigo(dados.getCodigo());
            convenioBean.setConvenio(con);

            //Carrega a lista de exames do convenio
            ArrayList<OrcamentoConvenioExameBean> exames = new ArrayList<OrcamentoConvenioExameBean>();
            for (int l = 0; l < modelo.getRowCount(); l++) {
                if (l < posTotal) {
                    OrcamentoConvenioExameBean convenioExameBean = new OrcamentoConvenioExameBean();
                    convenioExameBean.setFilial(filial);
                    convenioExameBean.setOrcamento((OrcamentoVO) bean.toVO());
                    convenioExameBean.setConvenio(con);
                    convenioExameBean.setOrdemAdicao(l+1);
                    // The exam and material object is kept in the column just past the visible
                    // ones, not in a displayed cell.
                    ExameMatColetaVO dadosExame = (ExameMatColetaVO) modelo.getValueAt(l, modelo.getColumnCount());
                    ExameVO exameVO = dadosExame.getExame();
                    MaterialColetaVO materialVO = dadosExame.getMaterial();

                    exameVO.setFilial(filial);
                    materialVO.setFilial(filial);

                    convenioExameBean.setExame(exameVO);
                    convenioExameBean.setMaterial(materialVO);
                    // Only filial type "A" reads a quantity from column 4. A blank cell there, or
                    // any other filial type, counts as one unit.
                    if (Variaveis.tipoFilialPadrao.equals("A") && !Funcoes.textoVazio(modelo.getValueAt(l, 4).toString())) {
                        convenioExameBean.setQuantidadeExame(Integer.valueOf(modelo.getValueAt(l, 4).toString()));
                    }
                    else{
                        convenioExameBean.setQuantidadeExame(1);
                    }
                    convenioExameBean.setMetodologia(dadosExame.getMetodologia());
                    // Each exam row has one ObjetoTotalExame per convênio column. Its flag and
                    // values are copied as they are in the grid.
                    convenioExameBean.setNaoPermitido(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getNaoPermitido());
                    convenioExameBean.setValor(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getValorTotal().doubleValue());
                    convenioExameBean.setValorDesconto(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getValorDesconto().doubleValue());
                    convenioExameBean.setValorAcrescimo(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getValorAcrescimo().doubleValue());
                    // The unit value is the convênio total divided by the quantity. For example,
                    // 90.00 for 3 units gives 30.00. The quantity is always at least 1 from the
                    // branch above only if column 4 never holds zero.
                    convenioExameBean.setValorUnitarioExame(new BigDecimal(convenioExameBean.getValor().doubleValue() / convenioExameBean.getQuantidadeExame().intValue()));
                    exames.add(convenioExameBean);
                }
            }
            convenioBean.setExames(exames);
            convenios.add(convenioBean);
        }
        bean.setConvenios(convenios);
        return bean;
    }

    /**
     * Pesquisa a posicao da linha de acordo com a descricao exibida na coluna de exame.
     * Posicao de pesquisa inicia pela ultima linha.
     * @param texto valor a ser pesquisado na coluna de exame.
     * 
     * @return Retorna a posicao da linha ou -1 caso nao encontre.
     */
    private int pesquisaPosicaoLinha(String texto) {
        if (modelo.getRowCount() > 1) {
            for (int i=modelo.getRowCount()-1; i<=modelo.getRowCount()-1 && i > -1; i--) {
                if (i > -1) {
                    String descricao = modelo.getValueAt(i, 2) != null ? modelo.getValueAt(i, 2).toString() : "";
                    if (descricao.equalsIgnoreCase(texto)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    
    /**
     * Monta o menu com os modelos de impressao.
     */
    private void abrirMenuImprimirOrcamento() {
        // The submenu is cleared and rebuilt every time, so reopening the popup does not duplicate
        // the layout items.
        menuOrcamento.removeAll();
        menuOrcamento.add(menuPadraoOrcamento);
        try {
            //Carrega os layouts e abre os menus
            java.util.Set layouts = (new LayoutService()).loadVO(" where fil_codigo = "+Variaveis.filialPadrao);
            if (layouts != null) {                
                ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
                // Layouts are listed by description in alphabetical order. Items that are not
                // LayoutVO compare as equal.
                java.util.Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            imprimir(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuOrcamento.add(menuSel);
                }
            }
        }
        catch (Exception ex) {
            // If the layouts cannot be loaded, the whole Orçamento submenu is taken out of the
            // print popup.
            menuImprimir.remove(menuOrcamento);
        }
    }

    /**
     * Monta o menu com os modelos de impressao.
     */
    private void abrirMenuImprimirProposta() {
        menuProposta.removeAll();
        menuProposta.add(menuPadraoProposta);
        try {
            //Carrega os layouts e abre os menus
            java.util.Set layouts = (new LayoutService()).loadVO(" where fil_codigo = "+Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
                java.util.Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            imprimirProposta(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuProposta.add(menuSel);
                }
            }
        }
        catch (Exception ex) {
            // If the layouts cannot be loaded, the Proposta submenu is taken out of the print
            // popup.
            menuImprimir.remove(menuProposta);
        }
    }

    /**
     * Monta o menu com os modelos de envio de e-mail.
     */
    private void abrirMenuEnviarEmailProposta() {
        // The parent and both child menus are emptied before rebuilding, so repeated openings
        // start from a clean state.
        menuEnviarEmail.removeAll();
        menuPadraoEmailCliente.removeAll();
        menuPadraoEmailConvenio.removeAll();
        menuEnviarEmail.add(menuPadraoEmailCliente);
        menuEnviarEmail.add(menuPadraoEmailConvenio);
        try {
            //Carrega os layouts e abre os menus
            java.util.Set layouts = (new LayoutService()).loadVO(" where fil_codigo = "+Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
                java.util.Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            validarTipoFilial(false, (ItemMenuImpressao) e.getSource(), false);
                        }
                    });
                    menuPadraoEmailCliente.add(menuSel);
                }
            }

            ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
            java.util.Collections.sort(array, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                        return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                    }
                    else {
                        return 0;
                    }
                }
            });
            for (LayoutVO vo : array) {
                ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                menuSel.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        validarTipoFilial(false, (ItemMenuImpressao) e.getSource(), true);
                    }
                });
                menuPadraoEmailConvenio.add(menuSel);
            }
        }
        catch (Exception ex) {
            menuEnviarEmail.remove(menuEnviarEmail);
        }
    }

    /**
     * Carrega o medico de acordo com o codigo e conselho informados.
     * @param mostraMensagem se sera exibida a mensagem do medico.
     */
    private void validaMedico(boolean mostraMensagem) {
        // An empty code clears the médico fields instead of searching.
        if (!Funcoes.textoVazio(textCodigoMedico)) {

            StringBuilder sql = new StringBuilder();
            // The search matches on filial, conselho, UF (taken from comboMedico, which lists the
            // states) and registration number together.
            sql.append("where fil_codigo = ").append(Variaveis.filialPadrao);
            sql.append(" and med_conselho = '").append(comboConselho.getSelectedItem().toString());
            sql.append("' and med_uf = '").append(comboMedico.getSelectedItem().toString());
            // Apostrofos duplicados para nao quebrar o literal SQL
            sql.append("' and med_crm = '").append(textCodigoMedico.getText().trim().replace("'", "''")).append("'");

            try {
                // Only the first result is used. An empty result throws on the index, which lands
                // in the catch and marks the médico as "Não cadastrado".
                medicoVO = (MedicoVO) (new MedicoService()).loadVO(sql.toString()).toArray()[0];
                labelDescricaoMedico.setText(medicoVO.getNome());

                if (mostraMensagem && !Funcoes.textoVazio(medicoVO.getMensagem())) {
                    // The dialog flag is raised while the médico message is shown and lowered
                    // afterwards.
                    setFlagDialog(true);
                    Funcoes.mensagem(this, medicoVO.getMensagem(), 2);
                    setFlagDialog(false);
                }
            } catch (Exception e) {
                // On failure the médico is cleared and focus returns to the code field with its
                // text selected, so it can be retyped.
                medicoVO = null;
                labelDescricaoMedico.setText("Não cadastrado");
                textCodigoMedico.selectAll();
                ScreenUtil.requisitarFoco(textCodigoMedico);

                Funcoes.mensagem(this, "Médico não localizado.", 1);
            }

        } else {
            limpaDadosMedico();
        }
    }

    private void validaMenuInstrucaoColeta() {
        // The value is -1 when no row is selected, and then "Exame Selecionado" stays disabled.
        int row = tabela.getSelectedRow();
        boolean haInstrucoes = false;
        boolean haInstrucoesSelecionado  = false;
        for (int i = 0; i < modelo.getRowCount(); i++) {
            ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
            if (exame != null) {
	            if (exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())) {
	                haInstrucoes = true;
	                if (i == row) {
	                    haInstrucoesSelecionado = true;
	                }
	            }
	            if (haInstrucoes && i > row) {
	                // Se ja identificou que ha pelo menos 1 exame com instrucoes e ja foi verificado o selecionado
	                // nao precisa mais percorrer o restante
	                break;
	            }
            }
        }
        menuInstrucoesColetaTodos.setEnabled(haInstrucoes);
        menuInstrucoesColetaSelecionado.setEnabled(haInstrucoesSelecionado);
    }

    /**
     * Filial type "A" sends the proposal e-mail. Every other type sends the orçamento e-mail, with
     * the same arguments.
     */
    private void validarTipoFilial(boolean usarPadrao, ItemMenuImpressao item, boolean isConvenio){
        if (Variaveis.tipoFilialPadrao.equals("A")){
            enviaEmailProposta(usarPadrao, item, isConvenio);
        }
        else{
            enviaEmailOrcamento(usarPadrao, item, isConvenio);
        }
    }

    private UsuarioVO usuarioAprovacaoAux = null;
    private Date dataAprovacaoAux = null;
    /**
     * Each entry describes one convênio column of the grid, in column order, starting at
     * QTDE_COLUNAS_FIXAS.
     */
    private DadosConvenios[] colunasConvenios = null;
    /**
     * This list is handed to the bean as it is on each save.
     */
    private ArrayList<OrcamentoTaxaBean> taxas = new ArrayList<OrcamentoTaxaBean>();
    private MedicoVO medicoVO = null;
}
