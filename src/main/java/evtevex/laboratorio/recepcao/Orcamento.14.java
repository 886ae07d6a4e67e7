package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

/**
 * Budget form. The grid model holds one row per requested exam, followed by total lines.
 * orcamentoSalvo holds the budget last saved, or null before the first save.
 */
public class Orcamento extends FrmPadrao implements ActionListener {

    /**
     * Read once when the form is created. Later changes to the global parameters are not seen by
     * this instance.
     */
    private RoundingMode ROUND              = ParametrosGerais.getArredondamentoPrecoExame();
    private int CASAS = ParametrosGerais.getCasasPrecoExame();
    private int                     COLUNA_METODOLOGIA      = 5;
    /**
     * Grid columns depend on the price-by-methodology parameter at creation. With it on, the
     * methodology is read from the grid row, otherwise from the exam.
     */
    private ModeloGridTable         modelo                  = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material", "Metodologia"}) : new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material"});
    private JLabel                  labelCodigo             = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JLabel                  labelDataHora           = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private OrcamentoBean           orcamentoSalvo          = null;
    private int                     prazoEntregaExame       = 0;

    /**
     * Builds the print model for the proposal from the first pos grid rows. posicaoColunaConvenio
     * is the column holding each row's ObjetoTotalExame and the text of the total row. Returns
     * null when no proposal layout is set.
     */
    @SuppressWarnings({ "unchecked", "unused" })
	private ModeloGridTable geraModeloProposta(int pos, DadosConvenios convenio,
                                               RetornoDesconto desconto, RetornoAcrescimo acrescimo,
                                               FilialBean filial, UsuarioBean usuarioLogado,
                                               LayoutBean layout, FormaPagamentoVO formaPagamento,
                                               int posicaoColunaConvenio) throws SQLException {

        // The proposal is built only when a layout exists and its proposal model text is not
        // empty. Otherwise the user is told and null is returned.
        if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getProposta()))) {
            // Reset on every run, before any group parent is processed in the loop.
            prazoEntregaExame = 0;

            DadosProposta proposta = new DadosProposta();
            // Global price precision and rounding apply unless the convenio has its own
            // decimal-places setting turned on. In that case its places and rounding mode replace
            // both, for unit prices and for the print below.
            int casasDecimais = ParametrosGerais.getCasasPrecoExame();
            RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
            if (! Funcoes.objectIsNull(convenio)) {
                if (convenio.getConvenioUtilizarCasasDecimais()) {
                    casasDecimais = convenio.getConvenioCasasPrecoExame();
                    arredondamentoPreco = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
                }
            }
            // Only the first pos rows are turned into exams. Rows from pos onward, such as the
            // total lines searched for below, are never read as exams, and the loop also stops
            // early if the grid has fewer rows than pos.
            for (int i = 0; (i < modelo.getRowCount() && i < pos); i++) {
                // Reads the column at index getColumnCount(), one past the visible columns, where
                // each grid row keeps its ExameMatColetaVO. The cast assumes every row below pos
                // carries one there.
                ExameMatColetaVO        examePai = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
                MetodologiaVO           metodologia = ParametrosGerais.getPrecoMetodologia() ? (MetodologiaVO) modelo.getValueAt(i, COLUNA_METODOLOGIA) : examePai.getMetodologia();
                ObjetoTotalExame        objetoTotal = null;

                // Only cells holding an ObjetoTotalExame are used as the row total. Any other
                // content leaves objetoTotal null, so the exam keeps its own values.
                if (modelo.getValueAt(i, posicaoColunaConvenio) != null && modelo.getValueAt(i, posicaoColunaConvenio) instanceof ObjetoTotalExame) {
                    objetoTotal = (ObjetoTotalExame) modelo.getValueAt(i, posicaoColunaConvenio);  // Aqui pega o total na linha. O objeto traz o calculo
                    // The row total object is given the global CASAS and ROUND read when the form
                    // was built, not the convenio override computed above.
                    objetoTotal.setCasasPrecoExame(CASAS);
                    objetoTotal.setArredondamentoPrecoExame(ROUND);
                }

                // Se o exame atual possui exame(s) mestres, procura o agrupamento, ou seja, se este exame é mestre e possui outros exames filhos.
                ArrayList<DadosExames> agrupamento = getAgrupamentoExames(examePai, convenio, metodologia.getCodigo());
                // Material and exam data are looked up by the filial of the grid row, not the
                // filial passed in. The methodology chosen for the row then overrides the exam's
                // own.
                DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), examePai.getMaterial().getCodigo().intValue());
                DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), examePai.getExame().getCodigo(), material);
                exame.setCodMetodo(metodologia.getCodigo().toString());

                if (Variaveis.tipoFilialPadrao.equals("A")) {
                    // Only for filial type "A". Column 4 is read as the quantity, and an empty or
                    // non-numeric cell counts as 1.
                    exame.setQuantidadeExame(modelo.getValueAt(i, 4) != null && Funcoes.isNumeric(modelo.getValueAt(i, 4).toString()) ? Integer.parseInt(modelo.getValueAt(i, 4).toString()) : 1);
                    if (objetoTotal != null) {
                        exame.setValorTotal(objetoTotal.getValorCalculado());
                    }
                    // Unit price is the row total divided by the quantity, at the convenio's or
                    // the global decimal places. Example: total 100.00, quantity 3, 2 places,
                    // HALF_UP gives 33.33. A quantity of 0 makes divide throw ArithmeticException,
                    // and the whole method fails.
                    exame.setValorUnitarioExame(exame.getValorTotal().divide(new BigDecimal(exame.getQuantidadeExame().intValue()), casasDecimais, arredondamentoPreco));
                }

                // No grouping means a stand-alone exam. Otherwise the exam is added as a group
                // parent, valued from the grid row total when there is one, else from the exam's
                // own value.
                if (agrupamento == null) {
                    proposta.adicionaExameNormal(examePai.getFilial().getCodigo().toString(), exame, material, convenio, desconto, orcamentoSalvo.getCodigo());
                } else {

                    // Called only for group parents, after prazoEntregaExame was reset at the
                    // start of this run.
                    getPrazoEntregaExamePai(examePai);
                    // A group's value is the grid row total when present, otherwise the exam's own
                    // value.
                    proposta.adicionaExameAgrupado(examePai, agrupamento, desconto, i, objetoTotal != null ? objetoTotal.getValorCalculado() : exame.getValorExame());
                }
            }

            //--------- pega a linha da tabela que tem o total
            int posicaoLinhaTotal = pesquisaPosicaoLinha("Total geral");
            if (posicaoLinhaTotal < 0) posicaoLinhaTotal = pesquisaPosicaoLinha("Total");

            BigDecimal valorTotalOrcamento = BigDecimal.ZERO;
            // Position 0 is never taken as the total row, and a column index of 0 disables reading
            // the total. In both cases the total stays zero.
            if (posicaoLinhaTotal > 0 && posicaoColunaConvenio > 0) {
                String tmp = modelo.getValueAt(posicaoLinhaTotal, posicaoColunaConvenio).toString();
                // The cell holds Brazilian-formatted text. Thousands dots are removed and the
                // decimal comma becomes a point, so "1.234,56" becomes 1234.56. Non-numeric text
                // leaves the total at zero.
                if (Funcoes.isNumeric(tmp)) valorTotalOrcamento = new BigDecimal(tmp.replaceAll("\\.", "").replaceAll(",", "."));
            }

            //-------- Aqui é montado o Modelo de Impressão

            ModeloGridTable modeloImpressao = new ModeloGridTable(ArraysUtil.concatenar(Impressao.CAMPOS_PROPOSTA, new String[]{"ordenarcolunainmetro", "colunoisexameinmetro", "ordemadicaoexame"}));

            OrcamentoBean b = null;
            int contadorAlteracoes = 0;
            try {
                // The bean is rebuilt from what is on screen, without validation. If this fails
                // the user sees the message, but the print still proceeds with b null, no taxes,
                // zero alterations and empty CPF/CNPJ.
                b = (OrcamentoBean) getBeanPreenchido(false);
                contadorAlteracoes = new OrcamentoService().contadorAlteracoes(b);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());
            }

            // Tax descriptions are joined with commas, in the order the bean returns them. With no
            // taxes the text is empty and the total is zero.
            StringBuilder bufTaxas = new StringBuilder("");
            BigDecimal totalTaxas = new BigDecimal("0");
            if (b != null) {
                for (OrcamentoTaxaBean ot : b.getTaxas()) {
                    // Taxes are summed through double, and the sum is not rounded here. It is
                    // printed as is in totalTaxas.
                    totalTaxas = totalTaxas.add(new BigDecimal(ot.getValor().doubleValue()));
                    if (bufTaxas.length() > 0) {
                        bufTaxas.append(",");
                    }
                    bufTaxas.append(ot.getTaxa().getDescricao());
                }
                if (bufTaxas.toString().trim().endsWith(","))
                    bufTaxas = new StringBuilder(bufTaxas.substring(0, bufTaxas.length() - 1));
            }

            // Grouped exams are printed first, then the non-grouped ones. The final order is
            // decided by the sort call at the end.
            ArrayList<DadosExameAgrupadoProposta> agrupados = proposta.getExamesAgrupados();
            // Finds whether any child of any group is INMETRO, stopping at the first hit. The
            // result is one flag for the whole proposal, copied into every row as
            // possuiExameCertificadoInmetro.
            boolean temExameCertificadoInmetro = false;
            for(DadosExameAgrupadoProposta exm : agrupados) {
                for(DadosExameNormalProposta exm2 : exm.listaExamesFilhos) {
                    temExameCertificadoInmetro = exm2.getExame().isInmetro();
                    if(temExameCertificadoInmetro)
                        break;
                }
                if(temExameCertificadoInmetro)
                    break;
            }

            for (DadosExameAgrupadoProposta e : agrupados) {

                for (DadosExameNormalProposta f : e.listaExamesFilhos) {

                    // One print row per child exam. Group-level values such as group code,
                    // description and totals are repeated on every child row of that group.
                    Object[] linha = new Object[modeloImpressao.getColumnCount()];

                    //----- Aqui preenche o Modelo criado a cima

                    for (String s : Impressao.CAMPOS_PROPOSTA) {
                        // Fields are matched case-insensitively and the first matching branch
                        // wins. A field with no branch leaves its cell null.
                        int col = modeloImpressao.findColumn(s);
                        if (col > -1) {
                            if (s.equalsIgnoreCase("descricoesTaxas")) {
                                linha[col] = bufTaxas.toString();
                            } else if (s.equalsIgnoreCase("totalTaxas")) {
                                linha[col] = totalTaxas;
                            } else if (s.equalsIgnoreCase("codigoConvenio")) {
                                linha[col] = convenio.getCodigo();
                            } else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) {
                                linha[col] = contadorAlteracoes;
                            } else if (s.equalsIgnoreCase("descricaoConvenio")) {
                                linha[col] = convenio.getRazaoSocial();
                            } else if (s.equalsIgnoreCase("contatoConvenio")) {
                                linha[col] = convenio.getContato();
                            } else if (s.equalsIgnoreCase("foneConvenio")) {
                                linha[col] = convenio.getTelefone();
                            } else if (s.equalsIgnoreCase("emailConvenio")) {
                                linha[col] = convenio.getEmail();
                            } else if (s.equalsIgnoreCase("cidadeConvenio")) {
                                linha[col] = convenio.getCidade();
                            } else if (s.equalsIgnoreCase("ufConvenio")) {
                                linha[col] = convenio.getUf();
                            } else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
                                linha[col] = convenio.getCnpj();
                            } else if (s.equalsIgnoreCase("dataOrcamento")) {
                                // The date comes from the label text, which must be in the
                                // "dd/MM/yyyy HH:mm" pattern to be parsed.
                                linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
                            } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                                linha[col] = labelCodigo.getText();
                            } else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
                                // Group code is the position of the parent exam in the grid, as
                                // passed to adicionaExameAgrupado.
                                linha[col] = e.posicao;
                            } else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
                                linha[col] = e.examePai.getExame().getDescricao();
                            } else if (s.equalsIgnoreCase("valorGrupoPrincipal")) {
                                linha[col] = e.getValorExamePai();
                            } else if (s.equalsIgnoreCase("considerarComoExameFilho")) {
                                linha[col] = new Boolean(true);
                            } else if (s.equalsIgnoreCase("codigoGrupoExame")) {
                                linha[col] = f.getExame().getCodigoGrupo();
                            } else if (s.equalsIgnoreCase("descricaoGrupoExame")) {
                                linha[col] = f.getExame().getDescricaoGrupo();
                            } else if (s.equalsIgnoreCase("codigoExame")) {
                                linha[col] = f.getExame().getCodigo();
                            } else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
                                linha[col] = f.getExame().isInmetro();
                            } else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                                linha[col] = temExameCertificadoInmetro;
                            } else if (s.equalsIgnoreCase("descricaoExame")) {
                                linha[col] = f.getExame().getDescricao();
                            } else if (s.equalsIgnoreCase("codigoMetodologiaExame")) {
                                linha[col] = f.getExame().getCodMetodo();
                            } else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) {
                                linha[col] = f.getExame().getDescMetodo();
                            } else if (s.equalsIgnoreCase("valorExame")) {
                                // Printed money is always scaled to 2 places with the price
                                // rounding mode, whatever casasDecimais is.
                                linha[col] = f.getExame().getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorTotalExame")) {
                                linha[col] = f.getExame().getValorTotal().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
                                linha[col] = e.getValorBrutoGrupo();
                            } else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
                                linha[col] = e.getValorLiquidoGrupo();
                            } else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
                                linha[col] = proposta.getValorLiquidoTodosGrupos();
                            } else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
                                linha[col] = getMaiorPrazoEntega(e.getPrazoEntrega());
                            } else if (s.equalsIgnoreCase("percentualDesconto")) {
                                linha[col] = desconto.getPercentual();
                            } else if (s.equalsIgnoreCase("fantasiaConvenio")) {
                                linha[col] = convenio.getFantasia();
                            } else if (s.equalsIgnoreCase("valorDesconto")) {
                                linha[col] = desconto.getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorAcrescimo")) {
                                linha[col] = acrescimo.getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("percentualAcrescimo")) {
                                linha[col] = acrescimo.getPercentual();
                            } else if (s.equalsIgnoreCase("codigoFilial")) {
                                linha[col] = filial.getCodigo();
                            } else if (s.equalsIgnoreCase("razaoSocialFilial")) {
                                linha[col] = filial.getRazaoSocial();
                            } else if (s.equalsIgnoreCase("descricaoFilial")) {
                                linha[col] = filial.getDescricao();
                            } else if (s.equalsIgnoreCase("foneFilial")) {
                                linha[col] = filial.getFone();
                            } else if (s.equalsIgnoreCase("nomeCidade")) {
                                linha[col] = filial.getCidade().getNome();
                            } else if (s.equalsIgnoreCase("estadoCidade")) {
                                linha[col] = filial.getCidade().getUf();
                            } else if (s.equalsIgnoreCase("cnpjFilial")) {
                                linha[col] = filial.getCnpj();
                            } else if (s.equalsIgnoreCase("enderecoFilial")) {
                                linha[col] = filial.getEndereco();
                            } else if (s.equalsIgnoreCase("complementoFilial")) {
                                linha[col] = filial.getComplemento();
                            } else if (s.equalsIgnoreCase("nomeBairro")) {
                                linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "";
                            } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                                // Signature of the user who saved the budget. The logged-in user's
                                // signature is filled separately.
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                            } else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
                                linha[col] = usuarioLogado.getNome();
                            } else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
                                linha[col] = usuarioLogado.getAssinatura();
                            } else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
                            } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getCodigo() : "";
                            } else if (s.equalsIgnoreCase("codigoPaciente")) {
                                // No saved budget or no patient prints code 0 instead of an empty
                                // text.
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
                            } else if (s.equalsIgnoreCase("cnpjEmpresa")) {
                                String cnpj = "";
                                // CPF and CNPJ come from the bean read off the screen. Most other
                                // budget fields come from orcamentoSalvo.
                                if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                    cnpj = b.getPaciente().getCNPJ();
                                }
                                linha[col] = cnpj;
                            } else if (s.equalsIgnoreCase("cpfPaciente")) {
                                String cpf = "";
                                if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                    cpf = b.getPaciente().getCpf();
                                }
                                linha[col] = cpf;
                            } else if (s.equalsIgnoreCase("nomePaciente")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                            } else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getSolicitante() : "";
                            } else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getProprietario() : "";
                            } else if (s.equalsIgnoreCase("animalOrcamento")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                            } else if (s.equalsIgnoreCase("foneOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFone() : "";
                            } else if (s.equalsIgnoreCase("contatoOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getContato() : "";
                            } else if (s.equalsIgnoreCase("emailOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getEmail() : "";
                            } else if (s.equalsIgnoreCase("validadeOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getValidade() : "";
                            } else if (s.equalsIgnoreCase("observacaoOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getObservacao() : "";
                            } else if (s.equalsIgnoreCase("faxFilial")) {
                                linha[col] = filial.getFax();
                            } else if (s.equalsIgnoreCase("cepFilial")) {
                                linha[col] = filial.getCep();
                            } else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
                                linha[col] = usuarioLogado.getCodigo();
                            } else if (s.equalsIgnoreCase("codigoUsuario")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getCodigo() : "";
                            } else if (s.equalsIgnoreCase("nomeUsuario")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getNome() : "";
                            } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                            } else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getFoneContato() != null ? orcamentoSalvo.getFoneContato() : "";
                            } else if (s.equalsIgnoreCase("materialColetadoExame")) {
                                linha[col] = f.getExame().getMaterialColetadoExame();
                            } else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
                                linha[col] = f.getExame().getAbreviaturaMaterialColetadoExame();
                            } else if (s.equalsIgnoreCase("terceirizado")) {
                                linha[col] = f.getExame().getTerceirizado();
                            } else if (s.equalsIgnoreCase("valorTotalOrcamento")) {
                                linha[col] = valorTotalOrcamento.setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) {
                                linha[col] = f.getExame().getLimiteQuantificacao();
                            } else if (s.equalsIgnoreCase("valorUnitarioExame")) {
                                Integer quantidade = f.getExame().getQuantidadeExame();
                                if (quantidade > 0) {
                                    // Unit value is the exam value divided by quantity at
                                    // casasDecimais, then cut to 2 places. Example: 10.00 / 3 at 4
                                    // places HALF_UP gives 3.3333, then 3.33. A quantity of 0 or
                                    // less leaves the cell null. A null quantity throws on
                                    // unboxing.
                                    linha[col] = f.getExame().getValor().divide(new BigDecimal(quantidade), casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
                                }
                            } else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) {
                                linha[col] = f.getExame().getQuantidadeExame();
                            } else if (s.equalsIgnoreCase("codigoFormaPagamento")) {
                                linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
                            } else if (s.equalsIgnoreCase("descricaoFormaPagamento")) {
                                linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";
                            } else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
                                // Exams without a prazo get the fixed text "9090" instead of null.
                                linha[col] = null != f.getPrazoDias() ? f.getPrazoDias() : "9090";
                            }
                        }

                        // Sort key for the print. The prefix "a" puts INMETRO exams before the "z"
                        // ones, then the key orders by collected material and then by description.
                        // Example: INMETRO, material "Soro", exam "Glicose" gives "ASOROGLICOSE".
                        // A null material or description is concatenated as the text "null".
                        String tmp = (f.getExame().isInmetro() ? "a" : "z") + f.getExame().getMaterialColetadoExame() + f.getExame().getDescricao();
                        linha[modeloImpressao.findColumn("ordenarcolunainmetro")] = tmp.toUpperCase();
                        linha[modeloImpressao.findColumn("colunoisexameinmetro")] = f.getExame().isInmetro();
                        linha[modeloImpressao.findColumn("ordemadicaoexame")] = f.getOrdemAdicaoProposta();
                    }

                    modeloImpressao.addLine(linha);
                }
            }

            // The non-grouped exams are checked only when no grouped exam was INMETRO. Grouped
            // rows have already been added by this point, so they carry the flag as computed from
            // grouped exams alone. Non-grouped rows see the final value.
            if(!temExameCertificadoInmetro) {
                for(DadosExameNormalProposta exm : proposta.listaExamesNaoAgrupados) {
                    temExameCertificadoInmetro = exm.getExame().isInmetro();
                    if(temExameCertificadoInmetro)
                        break;
                }
            }

            // Same field mapping as for child exams, but with values for the non-grouped block in
            // place of group data.
            for (DadosExameNormalProposta e : proposta.listaExamesNaoAgrupados) {
                Object[] linha = new Object[modeloImpressao.getColumnCount()];

                for (String s : Impressao.CAMPOS_PROPOSTA) {
                    int col = modeloImpressao.findColumn(s);
                    if (col > -1) {
                        if (s.equalsIgnoreCase("codigoConvenio")) {
                            linha[col] = convenio.getCodigo();
                        } else if (s.equalsIgnoreCase("descricaoConvenio")) {
                            linha[col] = convenio.getRazaoSocial();
                        } else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) {
                            linha[col] = contadorAlteracoes;
                        } else if (s.equalsIgnoreCase("contatoConvenio")) {
                            linha[col] = convenio.getContato();
                        } else if (s.equalsIgnoreCase("foneConvenio")) {
                            linha[col] = convenio.getTelefone();
                        } else if (s.equalsIgnoreCase("emailConvenio")) {
                            linha[col] = convenio.getEmail();
                        } else if (s.equalsIgnoreCase("cidadeConvenio")) {
                            linha[col] = convenio.getCidade();
                        } else if (s.equalsIgnoreCase("ufConvenio")) {
                            linha[col] = convenio.getUf();
                        } else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
                            linha[col] = convenio.getCnpj();
                        } else if (s.equalsIgnoreCase("dataOrcamento")) {
                            linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
                        } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                            linha[col] = labelCodigo.getText();
                        } else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
                            // Every non-grouped exam shares proposta.contador as its group code,
                            // so they print as one block.
                            linha[col] = proposta.contador;
                        } else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
                            // Non-grouped rows have no parent, so the parent description is empty,
                            // the value is zero and the row is not marked as a child.
                            linha[col] = "";
                        } else if (s.equalsIgnoreCase("valorGrupoPrincipal")) {
                            linha[col] = new BigDecimal("0");
                        } else if (s.equalsIgnoreCase("considerarComoExameFilho")) {
                            linha[col] = new Boolean(false);
                        } else if (s.equalsIgnoreCase("codigoGrupoExame")) {
                            linha[col] = e.getExame().getCodigoGrupo();
                        } else if (s.equalsIgnoreCase("descricaoGrupoExame")) {
                            linha[col] = e.getExame().getDescricaoGrupo();
                        } else if (s.equalsIgnoreCase("codigoExame")) {
                            linha[col] = e.getExame().getCodigo();
                        } else if (s.equalsIgnoreCase("descricaoExame")) {
                            linha[col] = e.getExame().getDescricao();
                        } else if (s.equalsIgnoreCase("codigoMetodologiaExame")) {
                            linha[col] = e.getExame().getCodMetodo();
                        } else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) {
                            linha[col] = e.getExame().getDescMetodo();
                        } else if (s.equalsIgnoreCase("valorExame")) {
                            linha[col] = e.getExame().getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("valorTotalExame")) {
                            linha[col] = e.getExame().getValorTotal().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
                            linha[col] = e.getExame().isInmetro();
                        } else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                            linha[col] = temExameCertificadoInmetro;
                        } else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
                            // Bruto and liquido values here are totals over all non-grouped exams,
                            // repeated on each of their rows.
                            linha[col] = proposta.getValorBrutoExamesNaoAgrupados();
                        } else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
                            linha[col] = proposta.getValorLiquidoExamesNaoAgrupados();
                        } else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
                            linha[col] = proposta.getValorLiquidoTodosGrupos();
                        } else if (s.equalsIgnoreCase("somatorioValorBrutoGrupos")) {
                            linha[col] = proposta.getValorLiquidoTodosGrupos();
                        } else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
                            // Delivery prazo for the non-grouped block is taken over all
                            // non-grouped exams together.
                            linha[col] = getMaiorPrazoEntega(proposta.getPrazoEntregaExamesNaoAgrupados());
                        } else if (s.equalsIgnoreCase("percentualDesconto")) {
                            linha[col] = desconto.getPercentual();
                        } else if (s.equalsIgnoreCase("fantasiaConvenio")) {
                            linha[col] = convenio.getFantasia();
                        } else if (s.equalsIgnoreCase("valorDesconto")) {
                            linha[col] = desconto.getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("valorAcrescimo")) {
                            linha[col] = acrescimo.getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("percentualAcrescimo")) {
                            linha[col] = acrescimo.getPercentual();
                        } else if (s.equalsIgnoreCase("codigoFilial")) {
                            linha[col] = filial.getCodigo();
                        } else if (s.equalsIgnoreCase("razaoSocialFilial")) {
                            linha[col] = filial.getRazaoSocial();
                        } else if (s.equalsIgnoreCase("descricaoFilial")) {
                            linha[col] = filial.getDescricao();
                        } else if (s.equalsIgnoreCase("foneFilial")) {
                            linha[col] = filial.getFone();
                        } else if (s.equalsIgnoreCase("nomeCidade")) {
                            linha[col] = filial.getCidade() != null ? filial.getCidade().getNome() : "";
                        } else if (s.equalsIgnoreCase("estadoCidade")) {
                            linha[col] = filial.getCidade() != null ? filial.getCidade().getUf() : "";
                        } else if (s.equalsIgnoreCase("cnpjFilial")) {
                            linha[col] = filial.getCnpj();
                        } else if (s.equalsIgnoreCase("enderecoFilial")) {
                            linha[col] = filial.getEndereco();
                        } else if (s.equalsIgnoreCase("complementoFilial")) {
                            linha[col] = filial.getComplemento();
                        } else if (s.equalsIgnoreCase("nomeBairro")) {
                            linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "";
                        } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                        } else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
                            linha[col] = usuarioLogado.getCodigo();
                        } else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
                            linha[col] = usuarioLogado.getNome();
                        } else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
                            linha[col] = usuarioLogado.getAssinatura();
                        } else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
                        } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getCodigo() : "";
                        } else if (s.equalsIgnoreCase("cnpjEmpresa")) {
                            String cnpj = "";
                            if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                cnpj = b.getPaciente().getCNPJ();
                            }
                            linha[col] = cnpj;
                        } else if (s.equalsIgnoreCase("cpfPaciente")) {
                            String cpf = "";
                            if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                cpf = b.getPaciente().getCpf();
                            }
                            linha[col] = cpf;
                        } else if (s.equalsIgnoreCase("codigoPaciente")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
                        } else if (s.equalsIgnoreCase("nomePaciente")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                        } else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getSolicitante() : "";
                        } else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getProprietario() : "";
                        } else if (s.equalsIgnoreCase("animalOrcamento")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                        } else if (s.equalsIgnoreCase("foneOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFone() : "";
                        } else if (s.equalsIgnoreCase("contatoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getContato() : "";
                        } else if (s.equalsIgnoreCase("emailOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getEmail() : "";
                        } else if (s.equalsIgnoreCase("validadeOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getValidade() : "";
                        } else if (s.equalsIgnoreCase("observacaoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getObservacao() : "";
                        } else if (s.equalsIgnoreCase("faxFilial")) {
                            linha[col] = filial.getFax();
                        } else if (s.equalsIgnoreCase("valorTotalOrcamento")) {
                            linha[col] = valorTotalOrcamento.setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("cepFilial")) {
                            linha[col] = filial.getCep();
                        } else if (s.equalsIgnoreCase("codigoUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getCodigo() : "";
                        } else if (s.equalsIgnoreCase("nomeUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getNome() : "";
                        } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                        } else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFoneContato() : "";
                        } else if (s.equalsIgnoreCase("materialColetadoExame")) {
                            linha[col] = e.getExame().getMaterialColetadoExame();
                        } else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
                            linha[col] = e.getExame().getAbreviaturaMaterialColetadoExame();
                        } else if (s.equalsIgnoreCase("terceirizado")) {
                            linha[col] = e.getExame().getTerceirizado();
                        } else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) {
                            linha[col] = e.getExame().getLimiteQuantificacao();
                        } else if (s.equalsIgnoreCase("valorUnitarioExame")) {
                            Integer quantidade = e.getExame().getQuantidadeExame();
                            if (quantidade > 0) {
                                linha[col] = e.getExame().getValor().divide(new BigDecimal(quantidade), casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
                            }
                        } else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) {
                            linha[col] = e.getExame().getQuantidadeExame();
                        } else if (s.equalsIgnoreCase("codigoFormaPagamento")) {
                            linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
                        } else if (s.equalsIgnoreCase("descricaoFormaPagamento")) {
                            linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";
                        } else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
                            linha[col] = null != e.getPrazoDias() ? e.getPrazoDias() : "9090";
                        }
                    }

                    String tmp = (e.getExame().isInmetro() ? "a" : "z") + e.getExame().getMaterialColetadoExame() + e.getExame().getDescricao();
                    linha[modeloImpressao.findColumn("ordenarcolunainmetro")] = tmp.toUpperCase();
                    linha[modeloImpressao.findColumn("colunoisexameinmetro")] = e.getExame().isInmetro();
                    linha[modeloImpressao.findColumn("ordemadicaoexame")] = e.getOrdemAdicaoProposta();
                }
                modeloImpressao.addLine(linha);
            }

            // Rows are handed to ordenarColunaProposta with the INMETRO flag column and the
            // addition-order column. Callers get the model in that order, not in the order rows
            // were added above.
            ordenarColunaProposta(modeloImpressao.findColumn("colunoisexameinmetro"), modeloImpressao.findColumn("ordemadicaoexame"), modeloImpressao);
            return modeloImpressao;
        } else {
            Funcoes.mensagem(this, "Modelo de proposta não definido.", JOptionPane.INFORMATION_MESSAGE);
        }
        // Reached only when the layout check failed and the message was shown.
        return null;
    }
}
