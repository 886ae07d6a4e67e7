/*
 * Maps lowercase table names to the VO, Bean, Service and Dao classes registered for each table,
 * and builds new instances of those classes by reflection when asked. The static initializer fills
 * the private map once, when the class is initialized. After that, criarDao and criarService read
 * the DataBaseTable annotation of a bean, lowercase its value and look that key up, while getBean
 * looks up a table name passed in directly. Each request calls newInstance on the stored Class, so
 * callers get a new object every time and nothing is cached. An unknown key, a null slot or a
 * reflection failure ends in an exception; reflection failures are first reported through
 * ErrorLogger and printed.
 */
package evtevex.model;

import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.AcaoNaoConformidadeBean;
import evtevex.model.bean.cadastro.AcoesNaoConformidadeBean;
import evtevex.model.bean.cadastro.AlaBean;
import evtevex.model.bean.cadastro.BairroBean;
import evtevex.model.bean.cadastro.Cid10Bean;
import evtevex.model.bean.cadastro.CidadeBean;
import evtevex.model.bean.cadastro.ColetaBean;
import evtevex.model.bean.cadastro.DestinoBean;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.cadastro.EspecialidadeBean;
import evtevex.model.bean.cadastro.EstacaoBean;
import evtevex.model.bean.cadastro.FeriadoBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.FilialImpostoBean;
import evtevex.model.bean.cadastro.FilialWebBean;
import evtevex.model.bean.cadastro.IdentificadorLaminaBean;
import evtevex.model.bean.cadastro.MedicoBean;
import evtevex.model.bean.cadastro.MedicoConvenioProibidoBean;
import evtevex.model.bean.cadastro.MedicoConvenioTissBean;
import evtevex.model.bean.cadastro.MedicoDestinoBean;
import evtevex.model.bean.cadastro.MedicoEspecialidadeBean;
import evtevex.model.bean.cadastro.MedicoExameWebBean;
import evtevex.model.bean.cadastro.MotivoAlteracaoBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.NaoConformidadeLoteBean;
import evtevex.model.bean.cadastro.OrigemNaoConformidadeBean;
import evtevex.model.bean.cadastro.PaisBean;
import evtevex.model.bean.cadastro.ProcedenciaNaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeVO;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.bean.cadastro.TaxaColetaBean;
import evtevex.model.bean.cadastro.TipoNaoConformidadeBean;
import evtevex.model.bean.cadastro.animal.EspecieBean;
import evtevex.model.bean.cadastro.animal.RacaBean;
import evtevex.model.bean.cadastro.convenio.AdicionalFaturaBean;
import evtevex.model.bean.cadastro.convenio.ConvenioApoiadoBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.convenio.ConvenioDescontoBean;
import evtevex.model.bean.cadastro.convenio.ConvenioIgnoraRecebimentoBean;
import evtevex.model.bean.cadastro.convenio.ConvenioMensagemBean;
import evtevex.model.bean.cadastro.convenio.ConvenioRepasseBean;
import evtevex.model.bean.cadastro.convenio.ConvenioVencimentoBean;
import evtevex.model.bean.cadastro.convenio.ConveniosContatosBean;
import evtevex.model.bean.cadastro.convenio.ConveniosPrecoBean;
import evtevex.model.bean.cadastro.convenio.DespesaCobrancaBean;
import evtevex.model.bean.cadastro.convenio.DestinoConvenioLayoutBean;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoBean;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoMetodologiaBean;
import evtevex.model.bean.cadastro.convenio.FilialFaturaBean;
import evtevex.model.bean.cadastro.convenio.PrioridadeBean;
import evtevex.model.bean.cadastro.convenio.RotaBean;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoExameBean;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoPorteBean;
import evtevex.model.bean.cadastro.exame.AgrupaExameConvenioBean;
import evtevex.model.bean.cadastro.exame.AgrupaSituacaoBean;
import evtevex.model.bean.cadastro.exame.ExameAgrupaConvenioBean;
import evtevex.model.bean.cadastro.exame.ExameAgrupaSituacaoBean;
import evtevex.model.bean.cadastro.exame.ExameAlvaroBean;
import evtevex.model.bean.cadastro.exame.ExameBean;
import evtevex.model.bean.cadastro.exame.ExameControleBean;
import evtevex.model.bean.cadastro.exame.ExameDeltaBean;
import evtevex.model.bean.cadastro.exame.ExameHistoricoBean;
import evtevex.model.bean.cadastro.exame.ExameItemPlanilhaBean;
import evtevex.model.bean.cadastro.exame.ExameEvtevexBean;
import evtevex.model.bean.cadastro.exame.ExameLayoutBean;
import evtevex.model.bean.cadastro.exame.ExameLayoutMetodoBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaEvtevexBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.model.bean.cadastro.exame.ExameMatConvenioBean;
import evtevex.model.bean.cadastro.exame.ExameMatConvenioPrazoBean;
import evtevex.model.bean.cadastro.exame.ExameMatGrupoBean;
import evtevex.model.bean.cadastro.exame.ExameMatIntDesmembrarBean;
import evtevex.model.bean.cadastro.exame.ExameMatInterfaceBean;
import evtevex.model.bean.cadastro.exame.ExameMatrixBean;
import evtevex.model.bean.cadastro.exame.ExamePardiniBean;
import evtevex.model.bean.cadastro.exame.ExamePrincipioBean;
import evtevex.model.bean.cadastro.exame.ExameReacaoBean;
import evtevex.model.bean.cadastro.exame.ExameRedeBean;
import evtevex.model.bean.cadastro.exame.ExameSergioFrancoBean;
import evtevex.model.bean.cadastro.exame.ExameSetorBean;
import evtevex.model.bean.cadastro.exame.GrupoBean;
import evtevex.model.bean.cadastro.exame.HistoricoBean;
import evtevex.model.bean.cadastro.exame.InterfaceBean;
import evtevex.model.bean.cadastro.exame.InterfaceExameRequisicaoBean;
import evtevex.model.bean.cadastro.exame.InterfaceExameRequisicaoDesmBean;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqComplexoBean;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqHistoricoBean;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqSimplesBean;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqSimplesDesmBean;
import evtevex.model.bean.cadastro.exame.InterfaceMaterialBean;
import evtevex.model.bean.cadastro.exame.InterfaceRackBean;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.cadastro.exame.MaterialColetaBean;
import evtevex.model.bean.cadastro.exame.MaterialExameBean;
import evtevex.model.bean.cadastro.exame.MedicamentoBean;
import evtevex.model.bean.cadastro.exame.MedicamentoPrincipioBean;
import evtevex.model.bean.cadastro.exame.MetodologiaBean;
import evtevex.model.bean.cadastro.exame.PrazoEntregaBean;
import evtevex.model.bean.cadastro.exame.PrincipioBean;
import evtevex.model.bean.cadastro.exame.SetorBean;
import evtevex.model.bean.cadastro.exame.SituacaoBean;
import evtevex.model.bean.cadastro.exame.TipoMaterialColetaBean;
import evtevex.model.bean.cadastro.financeiro.AgenciaBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaCentroCustoBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaPlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.BancoBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.cadastro.financeiro.HistoricoPadraoBean;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.bean.cadastro.financeiro.OrigemBean;
import evtevex.model.bean.cadastro.financeiro.PlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.cadastro.material.ConversaoUnidadeBean;
import evtevex.model.bean.cadastro.material.EmbalagemRecebidaBean;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.cadastro.triagem.BanhoMariaBean;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraPrateleiraBean;
import evtevex.model.bean.configuracao.TipoUsuarioBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.configuracao.UsuarioCompromissoBean;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.CfopBean;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEntradaMaterialBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueLanctoEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.bean.estoque.CotacaoEntidadeBean;
import evtevex.model.bean.estoque.CotacaoEntidadeParcelaBean;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.bean.estoque.EstoqueManualBean;
import evtevex.model.bean.estoque.EstoqueManualLanctoEstoqueBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialPatrimonioBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.LancamentoEstoqueCmcBean;
import evtevex.model.bean.estoque.LancamentoEstoquePepsBean;
import evtevex.model.bean.estoque.LancamentoEstoqueUepsBean;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteHistoricoBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.MontagemKitBean;
import evtevex.model.bean.estoque.MontagemKitConsumidoBean;
import evtevex.model.bean.estoque.MontagemKitLanctoEstoqueBean;
import evtevex.model.bean.estoque.MontagemKitMaterialBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.estoque.PedidoParcelaBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.bean.estoque.TipoMaterialBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueLanctoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialPatrimonioBean;
import evtevex.model.bean.estoque.UnidadeMedidaBean;
import evtevex.model.bean.exportadores.ExportaApoioBean;
import evtevex.model.bean.exportadores.ExportaFilialBean;
import evtevex.model.bean.exportadores.ExportaIntegracaoHospitalBean;
import evtevex.model.bean.exportadores.ExportaWebBean;
import evtevex.model.bean.exportadores.FilialExamesExportarBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.bean.financeiro.BaixaReceberPagarBean;
import evtevex.model.bean.financeiro.ContrasSenhaBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.FaturaExameRequisicaoBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.FaturaRequisicaoBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCaixaBaixaBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoRPBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaRPBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalComposicaoBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.bean.financeiro.SaldoContaBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogTabelaBean;
import evtevex.model.bean.log.LogRastreabilidadeBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.ContrasSenhaRequisicaoBean;
import evtevex.model.bean.recepcao.ContrasSenhaRequisicaoExameBean;
import evtevex.model.bean.recepcao.ExameRequisicaoBean;
import evtevex.model.bean.recepcao.ExameRequisicaoGuiaAgrupadaBean;
import evtevex.model.bean.recepcao.ExameRequisicaoHistoricoLaudoBean;
import evtevex.model.bean.recepcao.ExameRequisicaoLaminasBean;
import evtevex.model.bean.recepcao.ExameRequisicaoRecipienteBean;
import evtevex.model.bean.recepcao.ExameRequisicaoSituacaoBean;
import evtevex.model.bean.recepcao.ExameRequisicaoTrocaBean;
import evtevex.model.bean.recepcao.IndicacaoPacienteBean;
import evtevex.model.bean.recepcao.MaterialExameRequisBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.bean.recepcao.PacienteContatoBean;
import evtevex.model.bean.recepcao.PacienteConvenioBean;
import evtevex.model.bean.recepcao.PacienteEntidadeBean;
import evtevex.model.bean.recepcao.PacienteEntidadeDestinoBean;
import evtevex.model.bean.recepcao.PacienteLabExternoBean;
import evtevex.model.bean.recepcao.PacienteMedicamentoBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.bean.recepcao.RequisicaoCid10Bean;
import evtevex.model.bean.recepcao.RequisicaoLabExternoBean;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.model.bean.recepcao.RequisicaoMedicamentoBean;
import evtevex.model.bean.recepcao.RequisicaoRequisicaoBean;
import evtevex.model.bean.recepcao.RequisicaoUsuarioBean;
import evtevex.model.bean.triagem.BanhoMariaTemperaturaBean;
import evtevex.model.bean.triagem.ExameRequisicaoSetorBean;
import evtevex.model.bean.triagem.ExameRequisicaoSorotecaBean;
import evtevex.model.bean.triagem.GeladeiraTemperaturaBean;
import evtevex.model.bean.triagem.LoteApoioBean;
import evtevex.model.bean.triagem.LoteApoioRequisicaoBean;
import evtevex.model.bean.triagem.LoteExternoBean;
import evtevex.model.bean.triagem.LoteFilialBean;
import evtevex.model.bean.triagem.LoteFilialExameRequisicaoBean;
import evtevex.model.bean.triagem.LoteFilialRequisicaoBean;
import evtevex.model.bean.triagem.MaterialEnviadoBean;
import evtevex.model.bean.triagem.MaterialEnviadoMaterialBean;
import evtevex.model.bean.triagem.MaterialIdentificadoBean;
import evtevex.model.bean.triagem.RecipienteBean;
import evtevex.model.bean.triagem.RecipienteColetaBean;
import evtevex.model.bean.triagem.RecipienteMaterialBean;
import evtevex.model.bean.triagem.RecipienteTriagemBean;
import evtevex.model.bean.triagem.SolicitarSorotecaBean;
import evtevex.model.bean.triagem.SolicitarSorotecaTuboBean;
import evtevex.model.dao.cadastro.AcaoNaoConformidadeDao;
import evtevex.model.dao.cadastro.AcoesNaoConformidadeDao;
import evtevex.model.dao.cadastro.AdicionalFaturaDao;
import evtevex.model.dao.cadastro.AlaDao;
import evtevex.model.dao.cadastro.Cid10Dao;
import evtevex.model.dao.cadastro.ColetaDao;
import evtevex.model.dao.cadastro.ConvenioApoiadoDao;
import evtevex.model.dao.cadastro.ConvenioDao;
import evtevex.model.dao.cadastro.ConvenioDescontoDao;
import evtevex.model.dao.cadastro.ConvenioEntidadeDao;
import evtevex.model.dao.cadastro.ConvenioIgnoraRecebimentoDao;
import evtevex.model.dao.cadastro.ConvenioMensagemDao;
import evtevex.model.dao.cadastro.ConvenioRepasseDao;
import evtevex.model.dao.cadastro.ConvenioVencimentoDao;
import evtevex.model.dao.cadastro.ConveniosContatosDao;
import evtevex.model.dao.cadastro.ConveniosPrecoDao;
import evtevex.model.dao.cadastro.DespesaCobrancaDao;
import evtevex.model.dao.cadastro.DestinoConvenioLayoutDao;
import evtevex.model.dao.cadastro.DestinoDao;
import evtevex.model.dao.cadastro.DetalheTabelaPrecoDao;
import evtevex.model.dao.cadastro.DetalheTabelaPrecoMetodologiaDao;
import evtevex.model.dao.cadastro.EntidadeDao;
import evtevex.model.dao.cadastro.FeriadoDao;
import evtevex.model.dao.cadastro.FilialFaturaDao;
import evtevex.model.dao.cadastro.FilialImpostoDao;
import evtevex.model.dao.cadastro.FilialWebDao;
import evtevex.model.dao.cadastro.IdentificadorLaminaDao;
import evtevex.model.dao.cadastro.MedicoExameWebDao;
import evtevex.model.dao.cadastro.MotivoAlteracaoDao;
import evtevex.model.dao.cadastro.NaoConformidadeDao;
import evtevex.model.dao.cadastro.NaoConformidadeLoteDao;
import evtevex.model.dao.cadastro.OrigemNaoConformidadeDao;
import evtevex.model.dao.cadastro.PacienteContatoDao;
import evtevex.model.dao.cadastro.PacienteDao;
import evtevex.model.dao.cadastro.PacienteMedicamentoDao;
import evtevex.model.dao.cadastro.PrioridadeDao;
import evtevex.model.dao.cadastro.ProcedenciaNaoConformidadeDao;
import evtevex.model.dao.cadastro.RequisicaoNaoConformidadeDao;
import evtevex.model.dao.cadastro.RotaDao;
import evtevex.model.dao.cadastro.SalaAtendimentoDao;
import evtevex.model.dao.cadastro.SetorNaoConformidadeDao;
import evtevex.model.dao.cadastro.TabelaPrecoExameDao;
import evtevex.model.dao.cadastro.TabelaPrecoPorteDao;
import evtevex.model.dao.cadastro.TipoNaoConformidadeDao;
import evtevex.model.dao.cadastro.UnidadeSaudeDao;
import evtevex.model.dao.cadastro.animal.EspecieDao;
import evtevex.model.dao.cadastro.animal.RacaDao;
import evtevex.model.dao.cadastro.auxiliares.BairroDao;
import evtevex.model.dao.cadastro.auxiliares.CidadeDao;
import evtevex.model.dao.cadastro.auxiliares.EstacaoDao;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.model.dao.cadastro.auxiliares.HistoricoPadraoDao;
import evtevex.model.dao.cadastro.auxiliares.PaisDao;
import evtevex.model.dao.cadastro.auxiliares.TaxaColetaDao;
import evtevex.model.dao.cadastro.auxiliares.TaxaDao;
import evtevex.model.dao.cadastro.auxiliares.TipoUsuarioDao;
import evtevex.model.dao.cadastro.auxiliares.UsuarioCompromissoDao;
import evtevex.model.dao.cadastro.auxiliares.UsuarioDao;
import evtevex.model.dao.cadastro.exame.AgrupaExameConvenioDao;
import evtevex.model.dao.cadastro.exame.AgrupaSituacaoDao;
import evtevex.model.dao.cadastro.exame.ExameAgrupaConvenioDao;
import evtevex.model.dao.cadastro.exame.ExameAgrupaSituacaoDao;
import evtevex.model.dao.cadastro.exame.ExameAlvaroDao;
import evtevex.model.dao.cadastro.exame.ExameControleDao;
import evtevex.model.dao.cadastro.exame.ExameDao;
import evtevex.model.dao.cadastro.exame.ExameDeltaDao;
import evtevex.model.dao.cadastro.exame.ExameHistoricoDao;
import evtevex.model.dao.cadastro.exame.ExameItemPlanilhaDao;
import evtevex.model.dao.cadastro.exame.ExameEvtevexDao;
import evtevex.model.dao.cadastro.exame.ExameLayoutDao;
import evtevex.model.dao.cadastro.exame.ExameLayoutMetodoDao;
import evtevex.model.dao.cadastro.exame.ExameMatColetaDao;
import evtevex.model.dao.cadastro.exame.ExameMatColetaEvtevexDao;
import evtevex.model.dao.cadastro.exame.ExameMatColetaLabExternoDao;
import evtevex.model.dao.cadastro.exame.ExameMatConvenioDao;
import evtevex.model.dao.cadastro.exame.ExameMatConvenioPrazoDao;
import evtevex.model.dao.cadastro.exame.ExameMatGrupoDao;
import evtevex.model.dao.cadastro.exame.ExameMatIntDesmembrarDao;
import evtevex.model.dao.cadastro.exame.ExameMatInterfaceDao;
import evtevex.model.dao.cadastro.exame.ExameMatrixDao;
import evtevex.model.dao.cadastro.exame.ExamePardiniDao;
import evtevex.model.dao.cadastro.exame.ExamePrincipioDao;
import evtevex.model.dao.cadastro.exame.ExameReacaoDao;
import evtevex.model.dao.cadastro.exame.ExameRedeDao;
import evtevex.model.dao.cadastro.exame.ExameSergioFrancoDao;
import evtevex.model.dao.cadastro.exame.ExameSetorDao;
import evtevex.model.dao.cadastro.exame.GrupoDao;
import evtevex.model.dao.cadastro.exame.HistoricoDao;
import evtevex.model.dao.cadastro.exame.InterfaceDao;
import evtevex.model.dao.cadastro.exame.InterfaceExameRequisicaoDao;
import evtevex.model.dao.cadastro.exame.InterfaceExameRequisicaoDesmDao;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqComplexoDao;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqHistoricoDao;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqSimplesDao;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqSimplesDesmDao;
import evtevex.model.dao.cadastro.exame.InterfaceMaterialDao;
import evtevex.model.dao.cadastro.exame.InterfaceRackDao;
import evtevex.model.dao.cadastro.exame.LabExternoDao;
import evtevex.model.dao.cadastro.exame.LayoutDao;
import evtevex.model.dao.cadastro.exame.MaterialColetaDao;
import evtevex.model.dao.cadastro.exame.MaterialExameDao;
import evtevex.model.dao.cadastro.exame.MedicamentoDao;
import evtevex.model.dao.cadastro.exame.MedicamentoPrincipioDao;
import evtevex.model.dao.cadastro.exame.MetodologiaDao;
import evtevex.model.dao.cadastro.exame.PrazoEntregaDao;
import evtevex.model.dao.cadastro.exame.PrincipioDao;
import evtevex.model.dao.cadastro.exame.SetorDao;
import evtevex.model.dao.cadastro.exame.SituacaoDao;
import evtevex.model.dao.cadastro.exame.TipoMaterialColetaDao;
import evtevex.model.dao.cadastro.financeiro.AgenciaDao;
import evtevex.model.dao.cadastro.financeiro.ApropriaCentroCustoDao;
import evtevex.model.dao.cadastro.financeiro.ApropriaPlanoContaDao;
import evtevex.model.dao.cadastro.financeiro.BancoDao;
import evtevex.model.dao.cadastro.financeiro.CentroCustoDao;
import evtevex.model.dao.cadastro.financeiro.CentroCustoPlanoContaDao;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.dao.cadastro.financeiro.FormaPagamentoDao;
import evtevex.model.dao.cadastro.financeiro.FormaPagamentoParcelaDao;
import evtevex.model.dao.cadastro.financeiro.MotivoCancelamentoDao;
import evtevex.model.dao.cadastro.financeiro.OrigemDao;
import evtevex.model.dao.cadastro.financeiro.PlanoContaDao;
import evtevex.model.dao.cadastro.financeiro.SeriesDao;
import evtevex.model.dao.cadastro.financeiro.ServicoDao;
import evtevex.model.dao.cadastro.material.ConversaoUnidadeDao;
import evtevex.model.dao.cadastro.material.EmbalagemRecebidaDao;
import evtevex.model.dao.cadastro.material.FichaTecnicaDao;
import evtevex.model.dao.cadastro.medico.EspecialidadeDao;
import evtevex.model.dao.cadastro.medico.MedicoConvenioProibidoDao;
import evtevex.model.dao.cadastro.medico.MedicoConvenioTissDao;
import evtevex.model.dao.cadastro.medico.MedicoDao;
import evtevex.model.dao.cadastro.medico.MedicoDestinoDao;
import evtevex.model.dao.cadastro.medico.MedicoEspecialidadeDao;
import evtevex.model.dao.cadastro.triagem.BanhoMariaDao;
import evtevex.model.dao.cadastro.triagem.EstanteDao;
import evtevex.model.dao.cadastro.triagem.GeladeiraDao;
import evtevex.model.dao.cadastro.triagem.GeladeiraPrateleiraDao;
import evtevex.model.dao.estoque.CelulaEstoqueDao;
import evtevex.model.dao.estoque.CfopDao;
import evtevex.model.dao.estoque.ConferenciaEntradaDao;
import evtevex.model.dao.estoque.ConferenciaEntradaLanctoEstoqueDao;
import evtevex.model.dao.estoque.ConferenciaEntradaMaterialDao;
import evtevex.model.dao.estoque.ConferenciaEstoqueDao;
import evtevex.model.dao.estoque.ConferenciaEstoqueLanctoEstoqueDao;
import evtevex.model.dao.estoque.ConferenciaEstoqueMaterialDao;
import evtevex.model.dao.estoque.CotacaoDao;
import evtevex.model.dao.estoque.CotacaoEntidadeDao;
import evtevex.model.dao.estoque.CotacaoEntidadeParcelaDao;
import evtevex.model.dao.estoque.CotacaoMaterialDao;
import evtevex.model.dao.estoque.CotacaoMaterialEntidadeDao;
import evtevex.model.dao.estoque.EstoqueManualDao;
import evtevex.model.dao.estoque.EstoqueManualLanctoEstoqueDao;
import evtevex.model.dao.estoque.EstoqueManualMaterialDao;
import evtevex.model.dao.estoque.EstoqueManualMaterialPatrimonioDao;
import evtevex.model.dao.estoque.LancamentoEstoqueCmcDao;
import evtevex.model.dao.estoque.LancamentoEstoqueDao;
import evtevex.model.dao.estoque.LancamentoEstoquePepsDao;
import evtevex.model.dao.estoque.LancamentoEstoqueUepsDao;
import evtevex.model.dao.estoque.MaterialAlternativoDao;
import evtevex.model.dao.estoque.MaterialDao;
import evtevex.model.dao.estoque.MaterialLoteDao;
import evtevex.model.dao.estoque.MaterialLoteHistoricoDao;
import evtevex.model.dao.estoque.MaterialLoteLanctoEstoqueDao;
import evtevex.model.dao.estoque.MaterialPatrimonioDao;
import evtevex.model.dao.estoque.MontagemKitConsumidoDao;
import evtevex.model.dao.estoque.MontagemKitDao;
import evtevex.model.dao.estoque.MontagemKitLanctoEstoqueDao;
import evtevex.model.dao.estoque.MontagemKitMaterialDao;
import evtevex.model.dao.estoque.NotaFiscalMaterialDao;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.dao.estoque.PedidoMaterialDao;
import evtevex.model.dao.estoque.PedidoParcelaDao;
import evtevex.model.dao.estoque.RequisicaoEstoqueDao;
import evtevex.model.dao.estoque.RequisicaoEstoqueMaterialDao;
import evtevex.model.dao.estoque.SaldoEstoqueCelulaDao;
import evtevex.model.dao.estoque.SaldoEstoqueDao;
import evtevex.model.dao.estoque.TipoMaterialDao;
import evtevex.model.dao.estoque.TransfEstoqueDao;
import evtevex.model.dao.estoque.TransfEstoqueLanctoEstoqueDao;
import evtevex.model.dao.estoque.TransfEstoqueMaterialDao;
import evtevex.model.dao.estoque.TransfEstoqueMaterialPatrimonioDao;
import evtevex.model.dao.estoque.UnidadeMedidaDao;
import evtevex.model.dao.exportadores.ExportaApoioDao;
import evtevex.model.dao.exportadores.ExportaFilialDao;
import evtevex.model.dao.exportadores.ExportaIntegracaoHospitalDao;
import evtevex.model.dao.exportadores.ExportaWebDao;
import evtevex.model.dao.exportadores.FilialExamesExportarDao;
import evtevex.model.dao.financeiro.BaixaDao;
import evtevex.model.dao.financeiro.BaixaLancamentoDao;
import evtevex.model.dao.financeiro.BaixaReceberPagarDao;
import evtevex.model.dao.financeiro.ContrasSenhaDao;
import evtevex.model.dao.financeiro.FaturaDao;
import evtevex.model.dao.financeiro.FaturaExameRequisicaoDao;
import evtevex.model.dao.financeiro.FaturaNotaFiscalDao;
import evtevex.model.dao.financeiro.FaturaReceberPagarDao;
import evtevex.model.dao.financeiro.FaturaRequisicaoDao;
import evtevex.model.dao.financeiro.LancamentoCaixaBaixaDao;
import evtevex.model.dao.financeiro.LancamentoCentroCustoDao;
import evtevex.model.dao.financeiro.LancamentoCentroCustoRPDao;
import evtevex.model.dao.financeiro.LancamentoDao;
import evtevex.model.dao.financeiro.LancamentoPlanoContaDao;
import evtevex.model.dao.financeiro.LancamentoPlanoContaRPDao;
import evtevex.model.dao.financeiro.NotaFiscalComposicaoDao;
import evtevex.model.dao.financeiro.NotaFiscalDao;
import evtevex.model.dao.financeiro.NotaFiscalServicoDao;
import evtevex.model.dao.financeiro.ReceberPagarCentroCustoDao;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.dao.financeiro.ReceberPagarPlanoContaDao;
import evtevex.model.dao.financeiro.ReceberPagarRPDao;
import evtevex.model.dao.financeiro.SaldoContaDao;
import evtevex.model.dao.log.AuditoriaTabelaDescricaoLogDao;
import evtevex.model.dao.log.AuditoriaTabelaDescricaoLogTabelaDao;
import evtevex.model.dao.log.LogRastreabilidadeDao;
import evtevex.model.dao.recepcao.AgendamentoDao;
import evtevex.model.dao.recepcao.ContrasSenhaRequisicaoDao;
import evtevex.model.dao.recepcao.ContrasSenhaRequisicaoExameDao;
import evtevex.model.dao.recepcao.ExameRequisicaoDao;
import evtevex.model.dao.recepcao.ExameRequisicaoGuiaAgrupadaDao;
import evtevex.model.dao.recepcao.ExameRequisicaoHistoricoLaudoDao;
import evtevex.model.dao.recepcao.ExameRequisicaoLaminasDao;
import evtevex.model.dao.recepcao.ExameRequisicaoRecipienteDao;
import evtevex.model.dao.recepcao.ExameRequisicaoSituacaoDao;
import evtevex.model.dao.recepcao.ExameRequisicaoTrocaDao;
import evtevex.model.dao.recepcao.IndicacaoPacienteDao;
import evtevex.model.dao.recepcao.MaterialExameRequisDao;
import evtevex.model.dao.recepcao.OrcamentoConvenioDao;
import evtevex.model.dao.recepcao.OrcamentoConvenioExameDao;
import evtevex.model.dao.recepcao.OrcamentoDao;
import evtevex.model.dao.recepcao.PacienteConvenioDao;
import evtevex.model.dao.recepcao.PacienteEntidadeDao;
import evtevex.model.dao.recepcao.PacienteEntidadeDestinoDao;
import evtevex.model.dao.recepcao.PacienteLabExternoDao;
import evtevex.model.dao.recepcao.RequisicaoCid10Dao;
import evtevex.model.dao.recepcao.RequisicaoDao;
import evtevex.model.dao.recepcao.RequisicaoLabExternoDao;
import evtevex.model.dao.recepcao.RequisicaoLanctoCaixaDao;
import evtevex.model.dao.recepcao.RequisicaoMedicamentoDao;
import evtevex.model.dao.recepcao.RequisicaoRequisicaoDao;
import evtevex.model.dao.recepcao.RequisicaoUsuarioDao;
import evtevex.model.dao.triagem.BanhoMariaTemperaturaDao;
import evtevex.model.dao.triagem.ExameRequisicaoSetorDao;
import evtevex.model.dao.triagem.ExameRequisicaoSorotecaDao;
import evtevex.model.dao.triagem.GeladeiraTemperaturaDao;
import evtevex.model.dao.triagem.LoteApoioDao;
import evtevex.model.dao.triagem.LoteApoioRequisicaoDao;
import evtevex.model.dao.triagem.LoteExternoDao;
import evtevex.model.dao.triagem.LoteFilialDao;
import evtevex.model.dao.triagem.LoteFilialExameRequisicaoDao;
import evtevex.model.dao.triagem.LoteFilialRequisicaoDao;
import evtevex.model.dao.triagem.MaterialEnviadoDao;
import evtevex.model.dao.triagem.MaterialEnviadoMaterialDao;
import evtevex.model.dao.triagem.MaterialIdentificadoDao;
import evtevex.model.dao.triagem.RecipienteColetaDao;
import evtevex.model.dao.triagem.RecipienteDao;
import evtevex.model.dao.triagem.RecipienteMaterialDao;
import evtevex.model.dao.triagem.RecipienteTriagemDao;
import evtevex.model.dao.triagem.SolicitarSorotecaDao;
import evtevex.model.dao.triagem.SolicitarSorotecaTuboDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.model.vo.cadastro.AdicionalFaturaVO;
import evtevex.model.vo.cadastro.AlaVO;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioApoiadoVO;
import evtevex.model.vo.cadastro.ConvenioDescontoVO;
import evtevex.model.vo.cadastro.ConvenioEntidadeBean;
import evtevex.model.vo.cadastro.ConvenioEntidadeVO;
import evtevex.model.vo.cadastro.ConvenioIgnoraRecebimentoVO;
import evtevex.model.vo.cadastro.ConvenioMensagemVO;
import evtevex.model.vo.cadastro.ConvenioRepasseVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.ConvenioVencimentoVO;
import evtevex.model.vo.cadastro.ConveniosContatosVO;
import evtevex.model.vo.cadastro.ConveniosPrecoVO;
import evtevex.model.vo.cadastro.DespesaCobrancaVO;
import evtevex.model.vo.cadastro.DestinoConvenioLayoutVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.EspecialidadeVO;
import evtevex.model.vo.cadastro.FeriadoVO;
import evtevex.model.vo.cadastro.FilialFaturaVO;
import evtevex.model.vo.cadastro.FilialImpostoVO;
import evtevex.model.vo.cadastro.FilialWebVO;
import evtevex.model.vo.cadastro.IdentificadorLaminaVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.MedicoConvenioProibidoVO;
import evtevex.model.vo.cadastro.MedicoConvenioTissVO;
import evtevex.model.vo.cadastro.MedicoDestinoService;
import evtevex.model.vo.cadastro.MedicoDestinoVO;
import evtevex.model.vo.cadastro.MedicoEspecialidadeVO;
import evtevex.model.vo.cadastro.MedicoExameWebVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.model.vo.cadastro.NaoConformidadeLoteVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.model.vo.cadastro.PacienteContatoVO;
import evtevex.model.vo.cadastro.PacienteMedicamentoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.PrioridadeVO;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.model.vo.cadastro.RotaVO;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.TabelaPrecoPorteVO;
import evtevex.model.vo.cadastro.TaxaColetaVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.TipoNaoConformidadeVO;
import evtevex.model.vo.cadastro.UnidadeSaudeVO;
import evtevex.model.vo.cadastro.animal.EspecieVO;
import evtevex.model.vo.cadastro.animal.RacaVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.model.vo.cadastro.auxiliares.TipoUsuarioVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioCompromissoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.AgrupaExameConvenioVO;
import evtevex.model.vo.cadastro.exame.AgrupaSituacaoVO;
import evtevex.model.vo.cadastro.exame.ExameAgrupaConvenioVO;
import evtevex.model.vo.cadastro.exame.ExameAgrupaSituacaoVO;
import evtevex.model.vo.cadastro.exame.ExameAlvaroVO;
import evtevex.model.vo.cadastro.exame.ExameControleVO;
import evtevex.model.vo.cadastro.exame.ExameDeltaVO;
import evtevex.model.vo.cadastro.exame.ExameHistoricoVO;
import evtevex.model.vo.cadastro.exame.ExameItemPlanilhaVO;
import evtevex.model.vo.cadastro.exame.ExameEvtevexVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutMetodoVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaEvtevexVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaLabExternoVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameMatConvenioPrazoVO;
import evtevex.model.vo.cadastro.exame.ExameMatConvenioVO;
import evtevex.model.vo.cadastro.exame.ExameMatGrupoVO;
import evtevex.model.vo.cadastro.exame.ExameMatIntDesmembrarVO;
import evtevex.model.vo.cadastro.exame.ExameMatInterfaceVO;
import evtevex.model.vo.cadastro.exame.ExameMatrixVO;
import evtevex.model.vo.cadastro.exame.ExamePardiniVO;
import evtevex.model.vo.cadastro.exame.ExamePrincipioVO;
import evtevex.model.vo.cadastro.exame.ExameReacaoVO;
import evtevex.model.vo.cadastro.exame.ExameRedeVO;
import evtevex.model.vo.cadastro.exame.ExameSergioFrancoVO;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.GrupoVO;
import evtevex.model.vo.cadastro.exame.HistoricoVO;
import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoDesmVO;
import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqComplexoVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqHistoricoVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqSimplesDesmVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqSimplesVO;
import evtevex.model.vo.cadastro.exame.InterfaceMaterialVO;
import evtevex.model.vo.cadastro.exame.InterfaceRackVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialExameVO;
import evtevex.model.vo.cadastro.exame.MedicamentoPrincipioVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;
import evtevex.model.vo.cadastro.exame.PrincipioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.model.vo.cadastro.exame.TipoMaterialColetaVO;
import evtevex.model.vo.cadastro.financeiro.AgenciaVO;
import evtevex.model.vo.cadastro.financeiro.ApropriaCentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.ApropriaPlanoContaVO;
import evtevex.model.vo.cadastro.financeiro.BancoVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoPlanoContaVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.LancamentoCentroCustoRPVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.cadastro.material.ConversaoUnidadeVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;
import evtevex.model.vo.cadastro.material.FichaTecnicaVO;
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraPrateleiraVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.CfopVO;
import evtevex.model.vo.estoque.ConferenciaEntradaLanctoEstoqueVO;
import evtevex.model.vo.estoque.ConferenciaEntradaMaterialVO;
import evtevex.model.vo.estoque.ConferenciaEntradaVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueLanctoEstoqueVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueMaterialVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueVO;
import evtevex.model.vo.estoque.CotacaoEntidadeParcelaVO;
import evtevex.model.vo.estoque.CotacaoEntidadeVO;
import evtevex.model.vo.estoque.CotacaoMaterialEntidadeVO;
import evtevex.model.vo.estoque.CotacaoMaterialVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.EstoqueManualLanctoEstoqueVO;
import evtevex.model.vo.estoque.EstoqueManualMaterialPatrimonioVO;
import evtevex.model.vo.estoque.EstoqueManualMaterialVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.model.vo.estoque.LancamentoEstoqueCmcVO;
import evtevex.model.vo.estoque.LancamentoEstoquePepsVO;
import evtevex.model.vo.estoque.LancamentoEstoqueUepsVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialAlternativoVO;
import evtevex.model.vo.estoque.MaterialLoteHistoricoVO;
import evtevex.model.vo.estoque.MaterialLoteLanctoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.MontagemKitConsumidoVO;
import evtevex.model.vo.estoque.MontagemKitLanctoEstoqueVO;
import evtevex.model.vo.estoque.MontagemKitVO;
import evtevex.model.vo.estoque.NotaFiscalMaterialVO;
import evtevex.model.vo.estoque.PedidoMaterialVO;
import evtevex.model.vo.estoque.PedidoParcelaVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.model.vo.estoque.SaldoEstoqueCelulaVO;
import evtevex.model.vo.estoque.SaldoEstoqueVO;
import evtevex.model.vo.estoque.TipoMaterialVO;
import evtevex.model.vo.estoque.TransfEstoqueLanctoEstoqueVO;
import evtevex.model.vo.estoque.TransfEstoqueMaterialPatrimonioVO;
import evtevex.model.vo.estoque.TransfEstoqueMaterialVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;
import evtevex.model.vo.exportadores.ExportaApoioVO;
import evtevex.model.vo.exportadores.ExportaFilialVO;
import evtevex.model.vo.exportadores.ExportaIntegracaoHospitalVO;
import evtevex.model.vo.exportadores.ExportaWebVO;
import evtevex.model.vo.exportadores.FilialExamesExportarVO;
import evtevex.model.vo.financeiro.BaixaLancamentoVO;
import evtevex.model.vo.financeiro.BaixaReceberPagarVO;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.model.vo.financeiro.ContrasSenhaVO;
import evtevex.model.vo.financeiro.FaturaExameRequisicaoVO;
import evtevex.model.vo.financeiro.FaturaNotaFiscalVO;
import evtevex.model.vo.financeiro.FaturaReceberPagarVO;
import evtevex.model.vo.financeiro.FaturaRequisicaoVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.LancamentoCaixaBaixaVO;
import evtevex.model.vo.financeiro.LancamentoCentroCustoVO;
import evtevex.model.vo.financeiro.LancamentoPlanoContaRPVO;
import evtevex.model.vo.financeiro.LancamentoPlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.NotaFiscalComposicaoVO;
import evtevex.model.vo.financeiro.NotaFiscalServicoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.financeiro.ReceberPagarCentroCustoVO;
import evtevex.model.vo.financeiro.ReceberPagarPlanoContaVO;
import evtevex.model.vo.financeiro.ReceberPagarRPVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.model.vo.financeiro.SaldoContaVO;
import evtevex.model.vo.log.AuditoriaTabelaDescricaoLogTabelaVO;
import evtevex.model.vo.log.AuditoriaTabelaDescricaoLogVO;
import evtevex.model.vo.log.LogRastreabilidadeVO;
import evtevex.model.vo.recepcao.AgendamentoVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoExameVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoGuiaAgrupadaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoHistoricoLaudoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoRecipienteVO;
import evtevex.model.vo.recepcao.ExameRequisicaoSituacaoService;
import evtevex.model.vo.recepcao.ExameRequisicaoSituacaoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoTrocaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.IndicacaoPacienteVO;
import evtevex.model.vo.recepcao.MaterialExameRequisVO;
import evtevex.model.vo.recepcao.OrcamentoConvenioExameVO;
import evtevex.model.vo.recepcao.OrcamentoConvenioVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.model.vo.recepcao.PacienteConvenioVO;
import evtevex.model.vo.recepcao.PacienteEntidadeDestinoVO;
import evtevex.model.vo.recepcao.PacienteEntidadeVO;
import evtevex.model.vo.recepcao.PacienteLabExternoVO;
import evtevex.model.vo.recepcao.RequisicaoCid10VO;
import evtevex.model.vo.recepcao.RequisicaoLabExternoVO;
import evtevex.model.vo.recepcao.RequisicaoLanctoCaixaVO;
import evtevex.model.vo.recepcao.RequisicaoMedicamentoVO;
import evtevex.model.vo.recepcao.RequisicaoRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoUsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.BanhoMariaTemperaturaVO;
import evtevex.model.vo.triagem.ExameRequisicaoSetorVO;
import evtevex.model.vo.triagem.ExameRequisicaoSorotecaVO;
import evtevex.model.vo.triagem.GeladeiraTemperaturaVO;
import evtevex.model.vo.triagem.LoteApoioRequisicaoVO;
import evtevex.model.vo.triagem.LoteApoioVO;
import evtevex.model.vo.triagem.LoteExternoVO;
import evtevex.model.vo.triagem.LoteFilialExameRequisicaoVO;
import evtevex.model.vo.triagem.LoteFilialRequisicaoVO;
import evtevex.model.vo.triagem.LoteFilialVO;
import evtevex.model.vo.triagem.MaterialEnviadoMaterialVO;
import evtevex.model.vo.triagem.MaterialEnviadoVO;
import evtevex.model.vo.triagem.MaterialIdentificadoVO;
import evtevex.model.vo.triagem.RecipienteColetaVO;
import evtevex.model.vo.triagem.RecipienteMaterialVO;
import evtevex.model.vo.triagem.RecipienteTriagemVO;
import evtevex.model.vo.triagem.RecipienteVO;
import evtevex.model.vo.triagem.SolicitarSorotecaTuboVO;
import evtevex.model.vo.triagem.SolicitarSorotecaVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.AcaoNaoConformidadeService;
import evtevex.service.cadastro.AcoesNaoConformidadeService;
import evtevex.service.cadastro.AdicionalFaturaService;
import evtevex.service.cadastro.AlaService;
import evtevex.service.cadastro.Cid10Service;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.ConvenioApoiadoService;
import evtevex.service.cadastro.ConvenioDescontoService;
import evtevex.service.cadastro.ConvenioEntidadeService;
import evtevex.service.cadastro.ConvenioIgnoraRecebimentoService;
import evtevex.service.cadastro.ConvenioMensagemService;
import evtevex.service.cadastro.ConvenioRepasseService;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.ConvenioVencimentoService;
import evtevex.service.cadastro.ConveniosContatosService;
import evtevex.service.cadastro.ConveniosPrecoService;
import evtevex.service.cadastro.DespesaCobrancaService;
import evtevex.service.cadastro.DestinoConvenioLayoutService;
import evtevex.service.cadastro.DestinoService;
import evtevex.service.cadastro.DetalheTabelaPrecoMetodologiaService;
import evtevex.service.cadastro.DetalheTabelaPrecoService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.EspecialidadeService;
import evtevex.service.cadastro.FeriadoService;
import evtevex.service.cadastro.FilialFaturaService;
import evtevex.service.cadastro.FilialImpostoService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.FilialWebService;
import evtevex.service.cadastro.IdentificadorLaminaService;
import evtevex.service.cadastro.MedicoConvenioProibidoService;
import evtevex.service.cadastro.MedicoConvenioTissService;
import evtevex.service.cadastro.MedicoEspecialidadeService;
import evtevex.service.cadastro.MedicoExameWebService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.MotivoAlteracaoService;
import evtevex.service.cadastro.NaoConformidadeLoteService;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.service.cadastro.OrigemNaoConformidadeService;
import evtevex.service.cadastro.PacienteContatoService;
import evtevex.service.cadastro.PacienteMedicamentoService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.PrioridadeService;
import evtevex.service.cadastro.ProcedenciaNaoConformidadeService;
import evtevex.service.cadastro.RequisicaoNaoConformidadeService;
import evtevex.service.cadastro.RotaService;
import evtevex.service.cadastro.SalaAtendimentoService;
import evtevex.service.cadastro.SetorNaoConformidadeService;
import evtevex.service.cadastro.TabelaPrecoExameService;
import evtevex.service.cadastro.TabelaPrecoPorteService;
import evtevex.service.cadastro.TaxaColetaService;
import evtevex.service.cadastro.TaxaService;
import evtevex.service.cadastro.TipoNaoConformidadeService;
import evtevex.service.cadastro.UnidadeSaudeService;
import evtevex.service.cadastro.animal.EspecieService;
import evtevex.service.cadastro.animal.RacaService;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.auxiliares.PaisService;
import evtevex.service.cadastro.auxiliares.TipoUsuarioService;
import evtevex.service.cadastro.exame.AgrupaExameConvenioService;
import evtevex.service.cadastro.exame.AgrupaSituacaoService;
import evtevex.service.cadastro.exame.ExameAgrupaConvenioService;
import evtevex.service.cadastro.exame.ExameAgrupaSituacaoService;
import evtevex.service.cadastro.exame.ExameAlvaroService;
import evtevex.service.cadastro.exame.ExameControleService;
import evtevex.service.cadastro.exame.ExameDeltaService;
import evtevex.service.cadastro.exame.ExameItemPlanilhaService;
import evtevex.service.cadastro.exame.ExameEvtevexService;
import evtevex.service.cadastro.exame.ExameLayoutMetodoService;
import evtevex.service.cadastro.exame.ExameLayoutService;
import evtevex.service.cadastro.exame.ExameMatColetaEvtevexService;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.cadastro.exame.ExameMatConvenioPrazoService;
import evtevex.service.cadastro.exame.ExameMatConvenioService;
import evtevex.service.cadastro.exame.ExameMatGrupoService;
import evtevex.service.cadastro.exame.ExameMatIntDesmembrarService;
import evtevex.service.cadastro.exame.ExameMatInterfaceService;
import evtevex.service.cadastro.exame.ExameMatrixService;
import evtevex.service.cadastro.exame.ExamePardiniService;
import evtevex.service.cadastro.exame.ExamePrincipioService;
import evtevex.service.cadastro.exame.ExameReacaoService;
import evtevex.service.cadastro.exame.ExameRedeService;
import evtevex.service.cadastro.exame.ExameSergioFrancoService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.service.cadastro.exame.ExameSetorService;
import evtevex.service.cadastro.exame.GrupoService;
import evtevex.service.cadastro.exame.HistoricoService;
import evtevex.service.cadastro.exame.InterfaceExameRequisicaoDesmService;
import evtevex.service.cadastro.exame.InterfaceExameRequisicaoService;
import evtevex.service.cadastro.exame.InterfaceExmReqComplexoService;
import evtevex.service.cadastro.exame.InterfaceExmReqHistoricoService;
import evtevex.service.cadastro.exame.InterfaceExmReqSimplesDesmService;
import evtevex.service.cadastro.exame.InterfaceExmReqSimplesService;
import evtevex.service.cadastro.exame.InterfaceMaterialService;
import evtevex.service.cadastro.exame.InterfaceRackService;
import evtevex.service.cadastro.exame.InterfaceService;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.cadastro.exame.MaterialColetaService;
import evtevex.service.cadastro.exame.MaterialExameService;
import evtevex.service.cadastro.exame.MedicamentoPrincipioService;
import evtevex.service.cadastro.exame.MedicamentoService;
import evtevex.service.cadastro.exame.MetodologiaService;
import evtevex.service.cadastro.exame.PrazoEntregaService;
import evtevex.service.cadastro.exame.PrincipioService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.cadastro.exame.SituacaoService;
import evtevex.service.cadastro.exame.TipoMaterialColetaService;
import evtevex.service.cadastro.financeiro.AgenciaService;
import evtevex.service.cadastro.financeiro.ApropriaCentroCustoService;
import evtevex.service.cadastro.financeiro.ApropriaPlanoContaService;
import evtevex.service.cadastro.financeiro.BancoService;
import evtevex.service.cadastro.financeiro.CentroCustoPlanoContaService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaVO;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.cadastro.financeiro.MotivoCancelamentoService;
import evtevex.service.cadastro.financeiro.OrigemService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.service.cadastro.material.ConversaoUnidadeService;
import evtevex.service.cadastro.material.EmbalagemRecebidaService;
import evtevex.service.cadastro.material.FichaTecnicaService;
import evtevex.service.cadastro.triagem.BanhoMariaService;
import evtevex.service.cadastro.triagem.EstanteService;
import evtevex.service.cadastro.triagem.GeladeiraPrateleiraService;
import evtevex.service.cadastro.triagem.GeladeiraService;
import evtevex.service.configuracao.UsuarioCompromissoService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.CfopService;
import evtevex.service.estoque.ConferenciaEntradaLanctoEstoqueService;
import evtevex.service.estoque.ConferenciaEntradaMaterialService;
import evtevex.service.estoque.ConferenciaEntradaService;
import evtevex.service.estoque.ConferenciaEstoqueLanctoEstoqueService;
import evtevex.service.estoque.ConferenciaEstoqueMaterialService;
import evtevex.service.estoque.ConferenciaEstoqueService;
import evtevex.service.estoque.CotacaoEntidadeParcelaService;
import evtevex.service.estoque.CotacaoEntidadeService;
import evtevex.service.estoque.CotacaoMaterialEntidadeService;
import evtevex.service.estoque.CotacaoMaterialService;
import evtevex.service.estoque.CotacaoService;
import evtevex.service.estoque.EstoqueManualLanctoEstoqueService;
import evtevex.service.estoque.EstoqueManualMaterialPatrimonioService;
import evtevex.service.estoque.EstoqueManualMaterialService;
import evtevex.service.estoque.EstoqueManualService;
import evtevex.service.estoque.LancamentoEstoqueCmcService;
import evtevex.service.estoque.LancamentoEstoquePepsService;
import evtevex.service.estoque.LancamentoEstoqueService;
import evtevex.service.estoque.LancamentoEstoqueUepsService;
import evtevex.service.estoque.MaterialAlternativoService;
import evtevex.service.estoque.MaterialLoteHistoricoService;
import evtevex.service.estoque.MaterialLoteLanctoEstoqueService;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.service.estoque.MaterialPatrimonioService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.MontagemKitConsumidoService;
import evtevex.service.estoque.MontagemKitLanctoEstoqueService;
import evtevex.service.estoque.MontagemKitMaterialService;
import evtevex.service.estoque.MontagemKitService;
import evtevex.service.estoque.NotaFiscalMaterialService;
import evtevex.service.estoque.PedidoMaterialService;
import evtevex.service.estoque.PedidoParcelaService;
import evtevex.service.estoque.PedidoService;
import evtevex.service.estoque.RequisicaoEstoqueMaterialService;
import evtevex.service.estoque.RequisicaoEstoqueService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.service.estoque.SaldoEstoqueService;
import evtevex.service.estoque.TipoMaterialService;
import evtevex.service.estoque.TransfEstoqueLanctoEstoqueService;
import evtevex.service.estoque.TransfEstoqueMaterialPatrimonioService;
import evtevex.service.estoque.TransfEstoqueMaterialService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.service.estoque.UnidadeMedidaService;
import evtevex.service.exportadores.ExportaApoioService;
import evtevex.service.exportadores.ExportaFilialService;
import evtevex.service.exportadores.ExportaIntegracaoHospitalService;
import evtevex.service.exportadores.ExportaWebService;
import evtevex.service.exportadores.FilialExamesExportarService;
import evtevex.service.financeiro.BaixaLancamentoService;
import evtevex.service.financeiro.BaixaReceberPagarService;
import evtevex.service.financeiro.BaixaService;
import evtevex.service.financeiro.ContrasSenhaService;
import evtevex.service.financeiro.FaturaExameRequisicaoService;
import evtevex.service.financeiro.FaturaNotaFiscalService;
import evtevex.service.financeiro.FaturaReceberPagarService;
import evtevex.service.financeiro.FaturaRequisicaoService;
import evtevex.service.financeiro.FaturaService;
import evtevex.service.financeiro.LancamentoCaixaBaixaService;
import evtevex.service.financeiro.LancamentoCentroCustoRPService;
import evtevex.service.financeiro.LancamentoCentroCustoService;
import evtevex.service.financeiro.LancamentoPlanoContaRPService;
import evtevex.service.financeiro.LancamentoPlanoContaService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.service.financeiro.NotaFiscalComposicaoService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.NotaFiscalServicoService;
import evtevex.service.financeiro.ReceberPagarCentroCustoService;
import evtevex.service.financeiro.ReceberPagarPlanoContaService;
import evtevex.service.financeiro.ReceberPagarRPService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.service.financeiro.SaldoContaService;
import evtevex.service.log.AuditoriaTabelaDescricaoLogTabelaService;
import evtevex.service.log.AuditoriaTabelaDescricaoService;
import evtevex.service.log.LogRastreabilidadeService;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.service.recepcao.ContrasSenhaRequisicaoExameService;
import evtevex.service.recepcao.ContrasSenhaRequisicaoService;
import evtevex.service.recepcao.ExameRequisicaoGuiaAgrupadaService;
import evtevex.service.recepcao.ExameRequisicaoHistoricoLaudoService;
import evtevex.service.recepcao.ExameRequisicaoLaminasService;
import evtevex.service.recepcao.ExameRequisicaoRecipienteService;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.service.recepcao.ExameRequisicaoTrocaService;
import evtevex.service.recepcao.IndicacaoPacienteService;
import evtevex.service.recepcao.MaterialExameRequisService;
import evtevex.service.recepcao.OrcamentoConvenioExameService;
import evtevex.service.recepcao.OrcamentoConvenioService;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.service.recepcao.PacienteConvenioService;
import evtevex.service.recepcao.PacienteEntidadeDestinoService;
import evtevex.service.recepcao.PacienteEntidadeService;
import evtevex.service.recepcao.PacienteLabExternoService;
import evtevex.service.recepcao.RequisicaoCid10Service;
import evtevex.service.recepcao.RequisicaoLabExternoService;
import evtevex.service.recepcao.RequisicaoLanctoCaixaService;
import evtevex.service.recepcao.RequisicaoMedicamentoService;
import evtevex.service.recepcao.RequisicaoRequisicaoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.service.recepcao.RequisicaoUsuarioService;
import evtevex.service.triagem.BanhoMariaTemperaturaService;
import evtevex.service.triagem.ExameRequisicaoSetorService;
import evtevex.service.triagem.ExameRequisicaoSorotecaService;
import evtevex.service.triagem.GeladeiraTemperaturaService;
import evtevex.service.triagem.LoteApoioRequisicaoService;
import evtevex.service.triagem.LoteApoioService;
import evtevex.service.triagem.LoteExternoService;
import evtevex.service.triagem.LoteFilialExameRequisicaoService;
import evtevex.service.triagem.LoteFilialRequisicaoService;
import evtevex.service.triagem.LoteFilialService;
import evtevex.service.triagem.MaterialEnviadoMaterialService;
import evtevex.service.triagem.MaterialEnviadoService;
import evtevex.service.triagem.MaterialIdentificadoService;
import evtevex.service.triagem.RecipienteColetaService;
import evtevex.service.triagem.RecipienteMaterialService;
import evtevex.service.triagem.RecipienteService;
import evtevex.service.triagem.RecipienteTriagemService;
import evtevex.service.triagem.SolicitarSorotecaService;
import evtevex.service.triagem.SolicitarSorotecaTuboService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.util.HashMap;

/**
 * Has no instance members, so all work goes through the three public static methods. The registry
 * is complete before any of those methods can run, because the static initializer finishes during
 * class initialization.
 */
public class FabricaDao {
    /**
     * Holds the four Class objects for one table. The type bounds make the compiler reject an
     * entry whose VO, Bean, Service or Dao class does not extend the matching abstract base, so a
     * mismatched registration fails at build time rather than at lookup.
     */
    private static class AbstracoesEntidade<T extends AbstractThreadVO,
                                            U extends AbstractThreadBean,
                                            V extends AbstractThreadService,
                                            X extends AbstractThreadDao>
    {
        /**
         * Class used by getVO. It may be null for a table registered without a VO, in which case
         * getVO returns null instead of failing.
         */
        private Class<T> vo = null;
        /**
         * Class used by getBean. It is null in the "unidadesaude" entry, which makes
         * FabricaDao.getBean throw for that table.
         */
        private Class<U> bean = null;
        /**
         * Class used by getService. It is null only in the "examehistorico" entry, so criarService
         * cannot build a service for that table.
         */
        private Class<V> service = null;
        /**
         * Class used by getDao. Every entry in the static block supplies one, so for a registered
         * table criarDao fails only when instantiation throws.
         */
        private Class<X> dao = null;

        /**
         * Stores the four classes as given, without checks. Null is allowed in any slot and only
         * changes what the matching getter returns.
         */
        public AbstracoesEntidade(Class<T> vo, Class<U> bean, Class<V> service, Class<X> dao)
        {
            // Plain assignment; the object is built once in the static block and these fields are
            // never reassigned afterwards by the code shown.
            this.vo = vo;
            this.bean = bean;
            this.service = service;
            this.dao = dao;
        }

        /**
         * Creates a new VO through Class.newInstance, which needs an accessible no-argument
         * constructor. A missing or inaccessible constructor surfaces as InstantiationException or
         * IllegalAccessException, and an exception thrown inside the constructor propagates to the
         * caller unchanged.
         */
        public T getVO() throws InstantiationException, IllegalAccessException
        {
            // The null test lets entries registered without a VO class answer null instead of
            // causing a NullPointerException on vo.newInstance().
            if (vo != null)
                return vo.newInstance();
            
            // Reached only for the three entries whose VO slot is null: "examerequisicaolaminas",
            // "montagemkitmaterial" and "requisicaoestoquematerial".
            return null;
        }
        
        /**
         * Uses the same reflective pattern as getVO, for the bean class. FabricaDao.getBean
         * depends on it and turns a null result into an Exception that names the table.
         */
        public U getBean() throws InstantiationException, IllegalAccessException
        {
            // A null bean class, as in the "unidadesaude" entry, skips instantiation and makes
            // this method return null.
            if (bean != null)
                return bean.newInstance();
            
            // The caller is expected to treat null as "no bean for this table"; the outer getBean
            // does so by throwing.
            return null;
        }
        
        /**
         * Builds a new service instance on each call. criarService treats a null result as an
         * undefined service and throws ThreadDaoException.
         */
        public V getService() throws InstantiationException, IllegalAccessException
        {
            // The guard keeps the "examehistorico" entry, whose service slot is null, from failing
            // with NullPointerException; the outer method throws ThreadDaoException instead.
            if (service != null)
                return service.newInstance();
            
            // Only the "examehistorico" entry reaches this return.
            return null;
        }
        
        /**
         * Builds a new Dao instance on each call, so two callers never share a Dao through this
         * factory. criarDao catches any reflection failure raised here.
         */
        public X getDao() throws InstantiationException, IllegalAccessException
        {
            // No entry in the static block leaves the dao slot null, but the guard keeps this
            // getter consistent with the other three.
            if (dao != null)
                return dao.newInstance();
            
            // Not reached by any entry registered in the static block.
            return null;
        }
    }

    // Nome da tabela (em minúsculas) -> classes VO, Bean, Service e Dao da entidade
    private static HashMap<String, AbstracoesEntidade> lista = new HashMap<String, AbstracoesEntidade>();
    /**
     * Runs once when FabricaDao is initialized, before any static method can run, and registers
     * one entry per lowercase table name. A bean resolves to an entry only if its DataBaseTable
     * value, lowercased, equals the key; the class name plays no part. For example, the Lancamento
     * classes sit under "lanctocaixa". A repeated key would silently replace the earlier entry,
     * because HashMap.put overwrites. Five entries, created with the diamond operator, leave one
     * slot null: "examehistorico" (service), "examerequisicaolaminas", "montagemkitmaterial",
     * "requisicaoestoquematerial" (VO) and "unidadesaude" (bean).
     */
    static
    {
        // A bean whose DataBaseTable value is "AcaoNaoConformidade" or "ACAONAOCONFORMIDADE" lands
        // here once criarDao lowercases it. getBean, however, needs exactly this lowercase string.
        lista.put("acaonaoconformidade", new AbstracoesEntidade<AcaoNaoConformidadeVO, AcaoNaoConformidadeBean, AcaoNaoConformidadeService, AcaoNaoConformidadeDao>(AcaoNaoConformidadeVO.class, AcaoNaoConformidadeBean.class, AcaoNaoConformidadeService.class, AcaoNaoConformidadeDao.class));
        // "acoesnaoconformidade" is a separate key from "acaonaoconformidade". Lookups match whole
        // strings, so each table name reaches only its own four classes.
        lista.put("acoesnaoconformidade", new AbstracoesEntidade<AcoesNaoConformidadeVO, AcoesNaoConformidadeBean, AcoesNaoConformidadeService, AcoesNaoConformidadeDao>(AcoesNaoConformidadeVO.class, AcoesNaoConformidadeBean.class, AcoesNaoConformidadeService.class, AcoesNaoConformidadeDao.class));
        // criarService on a bean whose table lowercases to "adicionalfatura" returns a new
        // AdicionalFaturaService on every call; no instance is reused.
        lista.put("adicionalfatura", new AbstracoesEntidade<AdicionalFaturaVO, AdicionalFaturaBean, AdicionalFaturaService, AdicionalFaturaDao>(AdicionalFaturaVO.class, AdicionalFaturaBean.class, AdicionalFaturaService.class, AdicionalFaturaDao.class));
        // Single-word keys such as "agencia" match regardless of the annotation's letter case
        // through criarDao and criarService. getBean("Agencia") would throw, because getBean does
        // not lowercase its argument.
        lista.put("agencia", new AbstracoesEntidade<AgenciaVO, AgenciaBean, AgenciaService, AgenciaDao>(AgenciaVO.class, AgenciaBean.class, AgenciaService.class, AgenciaDao.class));
        // criarDao on a bean whose annotation lowercases to "agendamento" returns a new
        // AgendamentoDao, and each later call returns another distinct instance.
        lista.put("agendamento", new AbstracoesEntidade<AgendamentoVO, AgendamentoBean, AgendamentoService, AgendamentoDao>(AgendamentoVO.class, AgendamentoBean.class, AgendamentoService.class, AgendamentoDao.class));
        // This key is the class stem in lowercase. Compare "exameagrupaexameconvenio" further
        // down, which registers the ExameAgrupaConvenio classes under a longer key.
        lista.put("agrupaexameconvenio", new AbstracoesEntidade<AgrupaExameConvenioVO, AgrupaExameConvenioBean, AgrupaExameConvenioService, AgrupaExameConvenioDao>(AgrupaExameConvenioVO.class, AgrupaExameConvenioBean.class, AgrupaExameConvenioService.class, AgrupaExameConvenioDao.class));
        // Related in name to "exameagrupasituacao", but the two keys are independent for lookup
        // because each is matched as a whole string.
        lista.put("agrupasituacao", new AbstracoesEntidade<AgrupaSituacaoVO, AgrupaSituacaoBean, AgrupaSituacaoService, AgrupaSituacaoDao>(AgrupaSituacaoVO.class, AgrupaSituacaoBean.class, AgrupaSituacaoService.class, AgrupaSituacaoDao.class));
        // The key "alahospital" differs from the class stem Ala. An AlaBean resolves here only if
        // its DataBaseTable value lowercases to "alahospital", so renaming either the key or that
        // annotation breaks criarDao for it.
        lista.put("alahospital", new AbstracoesEntidade<AlaVO, AlaBean, AlaService, AlaDao>(AlaVO.class, AlaBean.class, AlaService.class, AlaDao.class));
        // For this entry the key follows the class stem; criarDao on a matching bean yields a new
        // ApropriaCentroCustoDao.
        lista.put("apropriacentrocusto", new AbstracoesEntidade<ApropriaCentroCustoVO, ApropriaCentroCustoBean, ApropriaCentroCustoService, ApropriaCentroCustoDao>(ApropriaCentroCustoVO.class, ApropriaCentroCustoBean.class, ApropriaCentroCustoService.class, ApropriaCentroCustoDao.class));
        // Same pattern as "apropriacentrocusto", registered under its own key for the
        // ApropriaPlanoConta classes.
        lista.put("apropriaplanoconta", new AbstracoesEntidade<ApropriaPlanoContaVO, ApropriaPlanoContaBean, ApropriaPlanoContaService, ApropriaPlanoContaDao>(ApropriaPlanoContaVO.class, ApropriaPlanoContaBean.class, ApropriaPlanoContaService.class, ApropriaPlanoContaDao.class));
        // Resolves a bean whose table lowercases to "bairro" into the Bairro VO, bean, service and
        // dao.
        lista.put("bairro", new AbstracoesEntidade<BairroVO, BairroBean, BairroService, BairroDao>(BairroVO.class, BairroBean.class, BairroService.class, BairroDao.class));
        // The short key "baixa" shares a prefix with "baixalanctocaixa" and "baixareceberpagar".
        // HashMap matching uses the whole string, so there is no prefix fallback between them.
        lista.put("baixa", new AbstracoesEntidade<BaixaVO, BaixaBean, BaixaService, BaixaDao>(BaixaVO.class, BaixaBean.class, BaixaService.class, BaixaDao.class));
        // The key spells "lanctocaixa" while the classes are named BaixaLancamento. The table
        // name, not the class name, decides the match.
        lista.put("baixalanctocaixa", new AbstracoesEntidade<BaixaLancamentoVO, BaixaLancamentoBean, BaixaLancamentoService, BaixaLancamentoDao>(BaixaLancamentoVO.class, BaixaLancamentoBean.class, BaixaLancamentoService.class, BaixaLancamentoDao.class));
        // Registers the BaixaReceberPagar classes; the key is the class stem lowercased.
        lista.put("baixareceberpagar", new AbstracoesEntidade<BaixaReceberPagarVO, BaixaReceberPagarBean, BaixaReceberPagarService, BaixaReceberPagarDao>(BaixaReceberPagarVO.class, BaixaReceberPagarBean.class, BaixaReceberPagarService.class, BaixaReceberPagarDao.class));
        // Resolves a bean whose table lowercases to "banco" into the Banco classes.
        lista.put("banco", new AbstracoesEntidade<BancoVO, BancoBean, BancoService, BancoDao>(BancoVO.class, BancoBean.class, BancoService.class, BancoDao.class));
        // Distinct from "banhomariatemperatura" below; each key returns only its own classes.
        lista.put("banhomaria", new AbstracoesEntidade<BanhoMariaVO, BanhoMariaBean, BanhoMariaService, BanhoMariaDao>(BanhoMariaVO.class, BanhoMariaBean.class, BanhoMariaService.class, BanhoMariaDao.class));
        // A bean whose DataBaseTable value is "BanhoMariaTemperatura" reaches this entry after
        // lowercasing.
        lista.put("banhomariatemperatura", new AbstracoesEntidade<BanhoMariaTemperaturaVO, BanhoMariaTemperaturaBean, BanhoMariaTemperaturaService, BanhoMariaTemperaturaDao>(BanhoMariaTemperaturaVO.class, BanhoMariaTemperaturaBean.class, BanhoMariaTemperaturaService.class, BanhoMariaTemperaturaDao.class));
        // The abbreviated key "ccustoplanoconta" holds the CentroCustoPlanoConta classes. A bean
        // resolves here only when its annotation lowercases to this shortened form, not to
        // "centrocustoplanoconta".
        lista.put("ccustoplanoconta", new AbstracoesEntidade<CentroCustoPlanoContaVO, CentroCustoPlanoContaBean, CentroCustoPlanoContaService, CentroCustoPlanoContaDao>(CentroCustoPlanoContaVO.class, CentroCustoPlanoContaBean.class, CentroCustoPlanoContaService.class, CentroCustoPlanoContaDao.class));
        // Resolves a bean whose table lowercases to "celulaestoque" into the CelulaEstoque
        // classes.
        lista.put("celulaestoque", new AbstracoesEntidade<CelulaEstoqueVO, CelulaEstoqueBean, CelulaEstoqueService, CelulaEstoqueDao>(CelulaEstoqueVO.class, CelulaEstoqueBean.class, CelulaEstoqueService.class, CelulaEstoqueDao.class));
        // Separate from "ccustoplanoconta". Looking up "centrocusto" returns only the CentroCusto
        // classes.
        lista.put("centrocusto", new AbstracoesEntidade<CentroCustoVO, CentroCustoBean, CentroCustoService, CentroCustoDao>(CentroCustoVO.class, CentroCustoBean.class, CentroCustoService.class, CentroCustoDao.class));
        // criarDao on a bean whose annotation is "CFOP" lowercases it to "cfop" and returns a new
        // CfopDao.
        lista.put("cfop", new AbstracoesEntidade<CfopVO, CfopBean, CfopService, CfopDao>(CfopVO.class, CfopBean.class, CfopService.class, CfopDao.class));
        // The key is plural while the classes are singular Cidade, so getBean("cidade") finds
        // nothing and throws; only "cidades" matches.
        lista.put("cidades", new AbstracoesEntidade<CidadeVO, CidadeBean, CidadeService, CidadeDao>(CidadeVO.class, CidadeBean.class, CidadeService.class, CidadeDao.class));
        // toLowerCase leaves digits unchanged, so an annotation value of "CID10" still resolves
        // here through criarDao and criarService.
        lista.put("cid10", new AbstracoesEntidade<Cid10VO, Cid10Bean, Cid10Service, Cid10Dao>(Cid10VO.class, Cid10Bean.class, Cid10Service.class, Cid10Dao.class));
        // The plural key "coletas" holds the singular Coleta classes; the key, not the class name,
        // is what the annotation must match.
        lista.put("coletas", new AbstracoesEntidade<ColetaVO, ColetaBean, ColetaService, ColetaDao>(ColetaVO.class, ColetaBean.class, ColetaService.class, ColetaDao.class));
        // The key reverses the word order of the class stem TaxaColeta. A bean resolves here only
        // if its table lowercases to "coletastaxa".
        lista.put("coletastaxa", new AbstracoesEntidade<TaxaColetaVO, TaxaColetaBean, TaxaColetaService, TaxaColetaDao>(TaxaColetaVO.class, TaxaColetaBean.class, TaxaColetaService.class, TaxaColetaDao.class));
        // First of three keys for ConferenciaEntrada tables. Each is looked up independently, and
        // this one returns the header-level ConferenciaEntrada classes.
        lista.put("conferenciaentrada", new AbstracoesEntidade<ConferenciaEntradaVO, ConferenciaEntradaBean, ConferenciaEntradaService, ConferenciaEntradaDao>(ConferenciaEntradaVO.class, ConferenciaEntradaBean.class, ConferenciaEntradaService.class, ConferenciaEntradaDao.class));
        // Registers the ConferenciaEntradaLanctoEstoque classes under their full lowercase stem.
        lista.put("conferenciaentradalanctoestoque", new AbstracoesEntidade<ConferenciaEntradaLanctoEstoqueVO, ConferenciaEntradaLanctoEstoqueBean, ConferenciaEntradaLanctoEstoqueService, ConferenciaEntradaLanctoEstoqueDao>(ConferenciaEntradaLanctoEstoqueVO.class, ConferenciaEntradaLanctoEstoqueBean.class, ConferenciaEntradaLanctoEstoqueService.class, ConferenciaEntradaLanctoEstoqueDao.class));
        // Registers the ConferenciaEntradaMaterial classes; a bean for this table gets a new
        // ConferenciaEntradaMaterialDao on each criarDao call.
        lista.put("conferenciaentradamaterial", new AbstracoesEntidade<ConferenciaEntradaMaterialVO, ConferenciaEntradaMaterialBean, ConferenciaEntradaMaterialService, ConferenciaEntradaMaterialDao>(ConferenciaEntradaMaterialVO.class, ConferenciaEntradaMaterialBean.class, ConferenciaEntradaMaterialService.class, ConferenciaEntradaMaterialDao.class));
        // Separate from the "conferenciaentrada" family despite the shared prefix; it holds the
        // ConferenciaEstoque classes.
        lista.put("conferenciaestoque", new AbstracoesEntidade<ConferenciaEstoqueVO, ConferenciaEstoqueBean, ConferenciaEstoqueService, ConferenciaEstoqueDao>(ConferenciaEstoqueVO.class, ConferenciaEstoqueBean.class, ConferenciaEstoqueService.class, ConferenciaEstoqueDao.class));
        // Registers the ConferenciaEstoqueLanctoEstoque classes under the full lowercase stem.
        lista.put("conferenciaestoquelanctoestoque", new AbstracoesEntidade<ConferenciaEstoqueLanctoEstoqueVO, ConferenciaEstoqueLanctoEstoqueBean, ConferenciaEstoqueLanctoEstoqueService, ConferenciaEstoqueLanctoEstoqueDao>(ConferenciaEstoqueLanctoEstoqueVO.class, ConferenciaEstoqueLanctoEstoqueBean.class, ConferenciaEstoqueLanctoEstoqueService.class, ConferenciaEstoqueLanctoEstoqueDao.class));
        // Registers the ConferenciaEstoqueMaterial classes.
        lista.put("conferenciaestoquematerial", new AbstracoesEntidade<ConferenciaEstoqueMaterialVO, ConferenciaEstoqueMaterialBean, ConferenciaEstoqueMaterialService, ConferenciaEstoqueMaterialDao>(ConferenciaEstoqueMaterialVO.class, ConferenciaEstoqueMaterialBean.class, ConferenciaEstoqueMaterialService.class, ConferenciaEstoqueMaterialDao.class));
        // Resolves a bean whose table lowercases to "contacorrente" into the ContaCorrente
        // classes.
        lista.put("contacorrente", new AbstracoesEntidade<ContaCorrenteVO, ContaCorrenteBean, ContaCorrenteService, ContaCorrenteDao>(ContaCorrenteVO.class, ContaCorrenteBean.class, ContaCorrenteService.class, ContaCorrenteDao.class));
        // This key spells "contrasenha" with one "s", while the class stem is ContrasSenha and the
        // two keys below use "contrassenha". Each bean's annotation has to match its own key
        // exactly.
        lista.put("contrasenha", new AbstracoesEntidade<ContrasSenhaVO, ContrasSenhaBean, ContrasSenhaService, ContrasSenhaDao>(ContrasSenhaVO.class, ContrasSenhaBean.class, ContrasSenhaService.class, ContrasSenhaDao.class));
        // Key with the double "s", holding the ContrasSenhaRequisicao classes.
        lista.put("contrassenharequisicao", new AbstracoesEntidade<ContrasSenhaRequisicaoVO, ContrasSenhaRequisicaoBean, ContrasSenhaRequisicaoService, ContrasSenhaRequisicaoDao>(ContrasSenhaRequisicaoVO.class, ContrasSenhaRequisicaoBean.class, ContrasSenhaRequisicaoService.class, ContrasSenhaRequisicaoDao.class));
        // Registers the ContrasSenhaRequisicaoExame classes; this key is longer than and
        // independent of "contrassenharequisicao".
        lista.put("contrassenharequisicaoexame", new AbstracoesEntidade<ContrasSenhaRequisicaoExameVO, ContrasSenhaRequisicaoExameBean, ContrasSenhaRequisicaoExameService, ContrasSenhaRequisicaoExameDao>(ContrasSenhaRequisicaoExameVO.class, ContrasSenhaRequisicaoExameBean.class, ContrasSenhaRequisicaoExameService.class, ContrasSenhaRequisicaoExameDao.class));
        // Registers the ConvenioApoiado classes; the key is the stem lowercased.
        lista.put("convenioapoiado", new AbstracoesEntidade<ConvenioApoiadoVO, ConvenioApoiadoBean, ConvenioApoiadoService, ConvenioApoiadoDao>(ConvenioApoiadoVO.class, ConvenioApoiadoBean.class, ConvenioApoiadoService.class, ConvenioApoiadoDao.class));
        // Registers the ConvenioDesconto classes.
        lista.put("conveniodesconto", new AbstracoesEntidade<ConvenioDescontoVO, ConvenioDescontoBean, ConvenioDescontoService, ConvenioDescontoDao>(ConvenioDescontoVO.class, ConvenioDescontoBean.class, ConvenioDescontoService.class, ConvenioDescontoDao.class));
        // Registers the ConvenioEntidade classes; criarService returns a new
        // ConvenioEntidadeService for a matching bean.
        lista.put("convenioentidade", new AbstracoesEntidade<ConvenioEntidadeVO, ConvenioEntidadeBean, ConvenioEntidadeService, ConvenioEntidadeDao>(ConvenioEntidadeVO.class, ConvenioEntidadeBean.class, ConvenioEntidadeService.class, ConvenioEntidadeDao.class));
        // Registers the ConvenioIgnoraRecebimento classes under the full lowercase stem.
        lista.put("convenioignorarecebimento", new AbstracoesEntidade<ConvenioIgnoraRecebimentoVO, ConvenioIgnoraRecebimentoBean, ConvenioIgnoraRecebimentoService, ConvenioIgnoraRecebimentoDao>(ConvenioIgnoraRecebimentoVO.class, ConvenioIgnoraRecebimentoBean.class, ConvenioIgnoraRecebimentoService.class, ConvenioIgnoraRecebimentoDao.class));
        // Registers the ConvenioMensagem classes.
        lista.put("conveniomensagem", new AbstracoesEntidade<ConvenioMensagemVO, ConvenioMensagemBean, ConvenioMensagemService, ConvenioMensagemDao>(ConvenioMensagemVO.class, ConvenioMensagemBean.class, ConvenioMensagemService.class, ConvenioMensagemDao.class));
        // The plural key "convenios" holds the base Convenio classes. A bean annotated "Convenio"
        // in the singular would not resolve.
        lista.put("convenios", new AbstracoesEntidade<ConvenioVO, ConvenioBean, ConvenioService, ConvenioDao>(ConvenioVO.class, ConvenioBean.class, ConvenioService.class, ConvenioDao.class));
        // The key starts with the plural "convenios", matching the ConveniosContatos class stem.
        lista.put("convenioscontatos", new AbstracoesEntidade<ConveniosContatosVO, ConveniosContatosBean, ConveniosContatosService, ConveniosContatosDao>(ConveniosContatosVO.class, ConveniosContatosBean.class, ConveniosContatosService.class, ConveniosContatosDao.class));
        // The plural prefix matches the ConveniosPreco class stem.
        lista.put("conveniospreco", new AbstracoesEntidade<ConveniosPrecoVO, ConveniosPrecoBean, ConveniosPrecoService, ConveniosPrecoDao>(ConveniosPrecoVO.class, ConveniosPrecoBean.class, ConveniosPrecoService.class, ConveniosPrecoDao.class));
        // The key uses the plural "convenios" while the classes are singular ConvenioRepasse. The
        // match depends on the annotation, not the class name.
        lista.put("conveniosrepasse", new AbstracoesEntidade<ConvenioRepasseVO, ConvenioRepasseBean, ConvenioRepasseService, ConvenioRepasseDao>(ConvenioRepasseVO.class, ConvenioRepasseBean.class, ConvenioRepasseService.class, ConvenioRepasseDao.class));
        // Same plural-key, singular-class pattern as the line above, here for ConvenioVencimento.
        lista.put("conveniosvencimento", new AbstracoesEntidade<ConvenioVencimentoVO, ConvenioVencimentoBean, ConvenioVencimentoService, ConvenioVencimentoDao>(ConvenioVencimentoVO.class, ConvenioVencimentoBean.class, ConvenioVencimentoService.class, ConvenioVencimentoDao.class));
        // Registers the ConversaoUnidade classes.
        lista.put("conversaounidade", new AbstracoesEntidade<ConversaoUnidadeVO, ConversaoUnidadeBean, ConversaoUnidadeService, ConversaoUnidadeDao>(ConversaoUnidadeVO.class, ConversaoUnidadeBean.class, ConversaoUnidadeService.class, ConversaoUnidadeDao.class));
        // First of five keys with the "cotacao" prefix; each resolves independently, and this one
        // gives the Cotacao classes.
        lista.put("cotacao", new AbstracoesEntidade<CotacaoVO, CotacaoBean, CotacaoService, CotacaoDao>(CotacaoVO.class, CotacaoBean.class, CotacaoService.class, CotacaoDao.class));
        // Registers the CotacaoEntidade classes.
        lista.put("cotacaoentidade", new AbstracoesEntidade<CotacaoEntidadeVO, CotacaoEntidadeBean, CotacaoEntidadeService, CotacaoEntidadeDao>(CotacaoEntidadeVO.class, CotacaoEntidadeBean.class, CotacaoEntidadeService.class, CotacaoEntidadeDao.class));
        // Registers the CotacaoEntidadeParcela classes.
        lista.put("cotacaoentidadeparcela", new AbstracoesEntidade<CotacaoEntidadeParcelaVO, CotacaoEntidadeParcelaBean, CotacaoEntidadeParcelaService, CotacaoEntidadeParcelaDao>(CotacaoEntidadeParcelaVO.class, CotacaoEntidadeParcelaBean.class, CotacaoEntidadeParcelaService.class, CotacaoEntidadeParcelaDao.class));
        // Registers the CotacaoMaterial classes.
        lista.put("cotacaomaterial", new AbstracoesEntidade<CotacaoMaterialVO, CotacaoMaterialBean, CotacaoMaterialService, CotacaoMaterialDao>(CotacaoMaterialVO.class, CotacaoMaterialBean.class, CotacaoMaterialService.class, CotacaoMaterialDao.class));
        // Registers the CotacaoMaterialEntidade classes, the longest key in this family.
        lista.put("cotacaomaterialentidade", new AbstracoesEntidade<CotacaoMaterialEntidadeVO, CotacaoMaterialEntidadeBean, CotacaoMaterialEntidadeService, CotacaoMaterialEntidadeDao>(CotacaoMaterialEntidadeVO.class, CotacaoMaterialEntidadeBean.class, CotacaoMaterialEntidadeService.class, CotacaoMaterialEntidadeDao.class));
        // The abbreviated key "despcobranca" holds the DespesaCobranca classes. A bean's
        // annotation must lowercase to this shortened form.
        lista.put("despcobranca", new AbstracoesEntidade<DespesaCobrancaVO, DespesaCobrancaBean, DespesaCobrancaService, DespesaCobrancaDao>(DespesaCobrancaVO.class, DespesaCobrancaBean.class, DespesaCobrancaService.class, DespesaCobrancaDao.class));
        // The abbreviated key "destinoconvlayout" holds the DestinoConvenioLayout classes.
        lista.put("destinoconvlayout", new AbstracoesEntidade<DestinoConvenioLayoutVO, DestinoConvenioLayoutBean, DestinoConvenioLayoutService, DestinoConvenioLayoutDao>(DestinoConvenioLayoutVO.class, DestinoConvenioLayoutBean.class, DestinoConvenioLayoutService.class, DestinoConvenioLayoutDao.class));
        // Registers the DetalheTabelaPreco classes.
        lista.put("detalhetabelapreco", new AbstracoesEntidade<DetalheTabelaPrecoVO, DetalheTabelaPrecoBean, DetalheTabelaPrecoService, DetalheTabelaPrecoDao>(DetalheTabelaPrecoVO.class, DetalheTabelaPrecoBean.class, DetalheTabelaPrecoService.class, DetalheTabelaPrecoDao.class));
        // Registers the DetalheTabelaPrecoMetodologia classes; independent of "detalhetabelapreco"
        // despite the shared prefix.
        lista.put("detalhetabelaprecometodologia", new AbstracoesEntidade<DetalheTabelaPrecoMetodologiaVO, DetalheTabelaPrecoMetodologiaBean, DetalheTabelaPrecoMetodologiaService, DetalheTabelaPrecoMetodologiaDao>(DetalheTabelaPrecoMetodologiaVO.class, DetalheTabelaPrecoMetodologiaBean.class, DetalheTabelaPrecoMetodologiaService.class, DetalheTabelaPrecoMetodologiaDao.class));
        // Placed after the "detalhe" keys, which changes nothing because HashMap ignores insertion
        // order for lookups.
        lista.put("destino", new AbstracoesEntidade<DestinoVO, DestinoBean, DestinoService, DestinoDao>(DestinoVO.class, DestinoBean.class, DestinoService.class, DestinoDao.class));
        // The key "embalagemproduto" holds the EmbalagemRecebida classes. A bean resolves here
        // only through an annotation lowercasing to that key.
        lista.put("embalagemproduto", new AbstracoesEntidade<EmbalagemRecebidaVO, EmbalagemRecebidaBean, EmbalagemRecebidaService, EmbalagemRecebidaDao>(EmbalagemRecebidaVO.class, EmbalagemRecebidaBean.class, EmbalagemRecebidaService.class, EmbalagemRecebidaDao.class));
        // Registers the Entidade classes.
        lista.put("entidade", new AbstracoesEntidade<EntidadeVO, EntidadeBean, EntidadeService, EntidadeDao>(EntidadeVO.class, EntidadeBean.class, EntidadeService.class, EntidadeDao.class));
        // The plural key holds the singular Especialidade classes.
        lista.put("especialidades", new AbstracoesEntidade<EspecialidadeVO, EspecialidadeBean, EspecialidadeService, EspecialidadeDao>(EspecialidadeVO.class, EspecialidadeBean.class, EspecialidadeService.class, EspecialidadeDao.class));
        // Registers the Especie classes.
        lista.put("especie", new AbstracoesEntidade<EspecieVO, EspecieBean, EspecieService, EspecieDao>(EspecieVO.class, EspecieBean.class, EspecieService.class, EspecieDao.class));
        // The plural key "estacoes" holds the Estacao classes; getBean("estacao") finds nothing
        // and throws.
        lista.put("estacoes", new AbstracoesEntidade<EstacaoVO, EstacaoBean, EstacaoService, EstacaoDao>(EstacaoVO.class, EstacaoBean.class, EstacaoService.class, EstacaoDao.class));
        // The plural key holds the Estante classes.
        lista.put("estantes", new AbstracoesEntidade<EstanteVO, EstanteBean, EstanteService, EstanteDao>(EstanteVO.class, EstanteBean.class, EstanteService.class, EstanteDao.class));
        // Header-level key of the "estoquemanual" family, holding the EstoqueManual classes.
        lista.put("estoquemanual", new AbstracoesEntidade<EstoqueManualVO, EstoqueManualBean, EstoqueManualService, EstoqueManualDao>(EstoqueManualVO.class, EstoqueManualBean.class, EstoqueManualService.class, EstoqueManualDao.class));
        // Registers the EstoqueManualLanctoEstoque classes.
        lista.put("estoquemanuallanctoestoque", new AbstracoesEntidade<EstoqueManualLanctoEstoqueVO, EstoqueManualLanctoEstoqueBean, EstoqueManualLanctoEstoqueService, EstoqueManualLanctoEstoqueDao>(EstoqueManualLanctoEstoqueVO.class, EstoqueManualLanctoEstoqueBean.class, EstoqueManualLanctoEstoqueService.class, EstoqueManualLanctoEstoqueDao.class));
        // Registers the EstoqueManualMaterial classes.
        lista.put("estoquemanualmaterial", new AbstracoesEntidade<EstoqueManualMaterialVO, EstoqueManualMaterialBean, EstoqueManualMaterialService, EstoqueManualMaterialDao>(EstoqueManualMaterialVO.class, EstoqueManualMaterialBean.class, EstoqueManualMaterialService.class, EstoqueManualMaterialDao.class));
        // Registers the EstoqueManualMaterialPatrimonio classes, the longest key in this family.
        lista.put("estoquemanualmaterialpatrimonio", new AbstracoesEntidade<EstoqueManualMaterialPatrimonioVO, EstoqueManualMaterialPatrimonioBean, EstoqueManualMaterialPatrimonioService, EstoqueManualMaterialPatrimonioDao>(EstoqueManualMaterialPatrimonioVO.class, EstoqueManualMaterialPatrimonioBean.class, EstoqueManualMaterialPatrimonioService.class, EstoqueManualMaterialPatrimonioDao.class));
        // The longer key holds the ExameAgrupaConvenio classes; unrelated for lookup to
        // "agrupaexameconvenio".
        lista.put("exameagrupaexameconvenio", new AbstracoesEntidade<ExameAgrupaConvenioVO, ExameAgrupaConvenioBean, ExameAgrupaConvenioService, ExameAgrupaConvenioDao>(ExameAgrupaConvenioVO.class, ExameAgrupaConvenioBean.class, ExameAgrupaConvenioService.class, ExameAgrupaConvenioDao.class));
        // Registers the ExameAgrupaSituacao classes.
        lista.put("exameagrupasituacao", new AbstracoesEntidade<ExameAgrupaSituacaoVO, ExameAgrupaSituacaoBean, ExameAgrupaSituacaoService, ExameAgrupaSituacaoDao>(ExameAgrupaSituacaoVO.class, ExameAgrupaSituacaoBean.class, ExameAgrupaSituacaoService.class, ExameAgrupaSituacaoDao.class));
        // The service slot is null. criarService on a bean of this table throws
        // ThreadDaoException, while criarDao and getBean still return new ExameHistoricoDao and
        // ExameHistoricoBean instances.
        lista.put("examehistorico", new AbstracoesEntidade<>(ExameHistoricoVO.class, ExameHistoricoBean.class, null, ExameHistoricoDao.class));
        // Registers the ExameLayout classes.
        lista.put("examelayout", new AbstracoesEntidade<ExameLayoutVO, ExameLayoutBean, ExameLayoutService, ExameLayoutDao>(ExameLayoutVO.class, ExameLayoutBean.class, ExameLayoutService.class, ExameLayoutDao.class));
        // Registers the ExameLayoutMetodo classes.
        lista.put("examelayoutmetodo", new AbstracoesEntidade<ExameLayoutMetodoVO, ExameLayoutMetodoBean, ExameLayoutMetodoService, ExameLayoutMetodoDao>(ExameLayoutMetodoVO.class, ExameLayoutMetodoBean.class, ExameLayoutMetodoService.class, ExameLayoutMetodoDao.class));
        // Base key of the "examematcoleta" family, holding the ExameMatColeta classes.
        lista.put("examematcoleta", new AbstracoesEntidade<ExameMatColetaVO, ExameMatColetaBean, ExameMatColetaService, ExameMatColetaDao>(ExameMatColetaVO.class, ExameMatColetaBean.class, ExameMatColetaService.class, ExameMatColetaDao.class));
        // The key "examematcoletaitemplanilha" holds the ExameItemPlanilha classes, so the key and
        // the class stem differ.
        lista.put("examematcoletaitemplanilha", new AbstracoesEntidade<ExameItemPlanilhaVO, ExameItemPlanilhaBean, ExameItemPlanilhaService, ExameItemPlanilhaDao>(ExameItemPlanilhaVO.class, ExameItemPlanilhaBean.class, ExameItemPlanilhaService.class, ExameItemPlanilhaDao.class));
        // The key ends in "jalis" while the classes are the ExameMatColetaEvtevex types.
        // Resolution depends only on the lowercased annotation equalling this key.
        lista.put("examematcoletajalis", new AbstracoesEntidade<ExameMatColetaEvtevexVO, ExameMatColetaEvtevexBean, ExameMatColetaEvtevexService, ExameMatColetaEvtevexDao>(ExameMatColetaEvtevexVO.class, ExameMatColetaEvtevexBean.class, ExameMatColetaEvtevexService.class, ExameMatColetaEvtevexDao.class));
        // Registers the ExameMatColetaLabExterno classes.
        lista.put("examematcoletalabexterno", new AbstracoesEntidade<ExameMatColetaLabExternoVO, ExameMatColetaLabExternoBean, ExameMatColetaLabExternoService, ExameMatColetaLabExternoDao>(ExameMatColetaLabExternoVO.class, ExameMatColetaLabExternoBean.class, ExameMatColetaLabExternoService.class, ExameMatColetaLabExternoDao.class));
        // Differs by one letter from "examesmatconvenio" further down. The two are separate
        // entries, with ExameMatConvenioPrazo classes here.
        lista.put("examematconvenioprazo", new AbstracoesEntidade<ExameMatConvenioPrazoVO, ExameMatConvenioPrazoBean, ExameMatConvenioPrazoService, ExameMatConvenioPrazoDao>(ExameMatConvenioPrazoVO.class, ExameMatConvenioPrazoBean.class, ExameMatConvenioPrazoService.class, ExameMatConvenioPrazoDao.class));
        // Registers the ExameMatGrupo classes.
        lista.put("examematgrupo", new AbstracoesEntidade<ExameMatGrupoVO, ExameMatGrupoBean, ExameMatGrupoService, ExameMatGrupoDao>(ExameMatGrupoVO.class, ExameMatGrupoBean.class, ExameMatGrupoService.class, ExameMatGrupoDao.class));
        // Registers the ExameMatIntDesmembrar classes.
        lista.put("examematintdesmembrar", new AbstracoesEntidade<ExameMatIntDesmembrarVO, ExameMatIntDesmembrarBean, ExameMatIntDesmembrarService, ExameMatIntDesmembrarDao>(ExameMatIntDesmembrarVO.class, ExameMatIntDesmembrarBean.class, ExameMatIntDesmembrarService.class, ExameMatIntDesmembrarDao.class));
        // Registers the ExameMatInterface classes.
        lista.put("examematinterface", new AbstracoesEntidade<ExameMatInterfaceVO, ExameMatInterfaceBean, ExameMatInterfaceService, ExameMatInterfaceDao>(ExameMatInterfaceVO.class, ExameMatInterfaceBean.class, ExameMatInterfaceService.class, ExameMatInterfaceDao.class));
        // Base key of the "examerequisicao" family; a bean annotated "ExameRequisicao" gets a new
        // ExameRequisicaoDao here.
        lista.put("examerequisicao", new AbstracoesEntidade<ExameRequisicaoVO, ExameRequisicaoBean, ExameRequisicaoService, ExameRequisicaoDao>(ExameRequisicaoVO.class, ExameRequisicaoBean.class, ExameRequisicaoService.class, ExameRequisicaoDao.class));
        // Registers the ExameRequisicaoGuiaAgrupada classes.
        lista.put("examerequisicaoguiaagrupada", new AbstracoesEntidade<ExameRequisicaoGuiaAgrupadaVO, ExameRequisicaoGuiaAgrupadaBean, ExameRequisicaoGuiaAgrupadaService, ExameRequisicaoGuiaAgrupadaDao>(ExameRequisicaoGuiaAgrupadaVO.class, ExameRequisicaoGuiaAgrupadaBean.class, ExameRequisicaoGuiaAgrupadaService.class, ExameRequisicaoGuiaAgrupadaDao.class));
        // Registers the ExameRequisicaoHistoricoLaudo classes.
        lista.put("examerequisicaohistoricolaudo", new AbstracoesEntidade<ExameRequisicaoHistoricoLaudoVO, ExameRequisicaoHistoricoLaudoBean, ExameRequisicaoHistoricoLaudoService, ExameRequisicaoHistoricoLaudoDao>(ExameRequisicaoHistoricoLaudoVO.class, ExameRequisicaoHistoricoLaudoBean.class, ExameRequisicaoHistoricoLaudoService.class, ExameRequisicaoHistoricoLaudoDao.class));
        // The VO slot is null. The Bean, Service and Dao for this table are built normally, and
        // only getVO returns null.
        lista.put("examerequisicaolaminas", new AbstracoesEntidade<>(null, ExameRequisicaoLaminasBean.class, ExameRequisicaoLaminasService.class, ExameRequisicaoLaminasDao.class));
        // Registers the ExameRequisicaoRecipiente classes.
        lista.put("examerequisicaorecipiente", new AbstracoesEntidade<ExameRequisicaoRecipienteVO, ExameRequisicaoRecipienteBean, ExameRequisicaoRecipienteService, ExameRequisicaoRecipienteDao>(ExameRequisicaoRecipienteVO.class, ExameRequisicaoRecipienteBean.class, ExameRequisicaoRecipienteService.class, ExameRequisicaoRecipienteDao.class));
        // Registers the ExameRequisicaoSetor classes.
        lista.put("examerequisicaosetor", new AbstracoesEntidade<ExameRequisicaoSetorVO, ExameRequisicaoSetorBean, ExameRequisicaoSetorService, ExameRequisicaoSetorDao>(ExameRequisicaoSetorVO.class, ExameRequisicaoSetorBean.class, ExameRequisicaoSetorService.class, ExameRequisicaoSetorDao.class));
        // The plural key "examerequisicaosituacoes" holds the singular ExameRequisicaoSituacao
        // classes.
        lista.put("examerequisicaosituacoes", new AbstracoesEntidade<ExameRequisicaoSituacaoVO, ExameRequisicaoSituacaoBean, ExameRequisicaoSituacaoService, ExameRequisicaoSituacaoDao>(ExameRequisicaoSituacaoVO.class, ExameRequisicaoSituacaoBean.class, ExameRequisicaoSituacaoService.class, ExameRequisicaoSituacaoDao.class));
        // Registers the ExameRequisicaoSoroteca classes.
        lista.put("examerequisicaosoroteca", new AbstracoesEntidade<ExameRequisicaoSorotecaVO, ExameRequisicaoSorotecaBean, ExameRequisicaoSorotecaService, ExameRequisicaoSorotecaDao>(ExameRequisicaoSorotecaVO.class, ExameRequisicaoSorotecaBean.class, ExameRequisicaoSorotecaService.class, ExameRequisicaoSorotecaDao.class));
        // The plural key holds the singular ExameRequisicaoTroca classes.
        lista.put("examerequisicaotrocas", new AbstracoesEntidade<ExameRequisicaoTrocaVO, ExameRequisicaoTrocaBean, ExameRequisicaoTrocaService, ExameRequisicaoTrocaDao>(ExameRequisicaoTrocaVO.class, ExameRequisicaoTrocaBean.class, ExameRequisicaoTrocaService.class, ExameRequisicaoTrocaDao.class));
        // Worked example: a bean annotated "Exames" is lowercased to "exames", found here, and
        // criarDao returns a new ExameDao. getBean must be called with exactly "exames".
        lista.put("exames", new AbstracoesEntidade<ExameVO, ExameBean, ExameService, ExameDao>(ExameVO.class, ExameBean.class, ExameService.class, ExameDao.class));
        // Registers the ExameAlvaro classes under a plural-prefixed key.
        lista.put("examesalvaro", new AbstracoesEntidade<ExameAlvaroVO, ExameAlvaroBean, ExameAlvaroService, ExameAlvaroDao>(ExameAlvaroVO.class, ExameAlvaroBean.class, ExameAlvaroService.class, ExameAlvaroDao.class));
        // Registers the ExameControle classes under the "exames" prefix.
        lista.put("examescontrole", new AbstracoesEntidade<ExameControleVO, ExameControleBean, ExameControleService, ExameControleDao>(ExameControleVO.class, ExameControleBean.class, ExameControleService.class, ExameControleDao.class));
        // Registers the ExameDelta classes.
        lista.put("examesdelta", new AbstracoesEntidade<ExameDeltaVO, ExameDeltaBean, ExameDeltaService, ExameDeltaDao>(ExameDeltaVO.class, ExameDeltaBean.class, ExameDeltaService.class, ExameDeltaDao.class));
        // The key uses the singular "exame", unlike its "exames" neighbours, and holds the
        // ExameSetor classes.
        lista.put("examesetor", new AbstracoesEntidade<ExameSetorVO, ExameSetorBean, ExameSetorService, ExameSetorDao>(ExameSetorVO.class, ExameSetorBean.class, ExameSetorService.class, ExameSetorDao.class));
        // The key "examesjalis" holds the ExameEvtevex classes; only an annotation lowercasing to
        // this string resolves here.
        lista.put("examesjalis", new AbstracoesEntidade<ExameEvtevexVO, ExameEvtevexBean, ExameEvtevexService, ExameEvtevexDao>(ExameEvtevexVO.class, ExameEvtevexBean.class, ExameEvtevexService.class, ExameEvtevexDao.class));
        // The plural key "examesmatconvenio" holds the ExameMatConvenio classes; separate from
        // "examematconvenioprazo".
        lista.put("examesmatconvenio", new AbstracoesEntidade<ExameMatConvenioVO, ExameMatConvenioBean, ExameMatConvenioService, ExameMatConvenioDao>(ExameMatConvenioVO.class, ExameMatConvenioBean.class, ExameMatConvenioService.class, ExameMatConvenioDao.class));
        // Registers the ExameMatrix classes.
        lista.put("examesmatrix", new AbstracoesEntidade<ExameMatrixVO, ExameMatrixBean, ExameMatrixService, ExameMatrixDao>(ExameMatrixVO.class, ExameMatrixBean.class, ExameMatrixService.class, ExameMatrixDao.class));
        // Registers the ExamePardini classes.
        lista.put("examespardini", new AbstracoesEntidade<ExamePardiniVO, ExamePardiniBean, ExamePardiniService, ExamePardiniDao>(ExamePardiniVO.class, ExamePardiniBean.class, ExamePardiniService.class, ExamePardiniDao.class));
        // Registers the ExamePrincipio classes under a fully plural key.
        lista.put("examesprincipios", new AbstracoesEntidade<ExamePrincipioVO, ExamePrincipioBean, ExamePrincipioService, ExamePrincipioDao>(ExamePrincipioVO.class, ExamePrincipioBean.class, ExamePrincipioService.class, ExamePrincipioDao.class));
        // Registers the ExameReacao classes.
        lista.put("examesreacao", new AbstracoesEntidade<ExameReacaoVO, ExameReacaoBean, ExameReacaoService, ExameReacaoDao>(ExameReacaoVO.class, ExameReacaoBean.class, ExameReacaoService.class, ExameReacaoDao.class));
        // Registers the ExameRede classes.
        lista.put("examesrede", new AbstracoesEntidade<ExameRedeVO, ExameRedeBean, ExameRedeService, ExameRedeDao>(ExameRedeVO.class, ExameRedeBean.class, ExameRedeService.class, ExameRedeDao.class));
        // Registers the ExameSergioFranco classes.
        lista.put("examessergiofranco", new AbstracoesEntidade<ExameSergioFrancoVO, ExameSergioFrancoBean, ExameSergioFrancoService, ExameSergioFrancoDao>(ExameSergioFrancoVO.class, ExameSergioFrancoBean.class, ExameSergioFrancoService.class, ExameSergioFrancoDao.class));
        // Registers the ExportaApoio classes.
        lista.put("exportaapoio", new AbstracoesEntidade<ExportaApoioVO, ExportaApoioBean, ExportaApoioService, ExportaApoioDao>(ExportaApoioVO.class, ExportaApoioBean.class, ExportaApoioService.class, ExportaApoioDao.class));
        // The plural key "exportafiliais" holds the singular ExportaFilial classes.
        lista.put("exportafiliais", new AbstracoesEntidade<ExportaFilialVO, ExportaFilialBean, ExportaFilialService, ExportaFilialDao>(ExportaFilialVO.class, ExportaFilialBean.class, ExportaFilialService.class, ExportaFilialDao.class));
        // Registers the ExportaIntegracaoHospital classes.
        lista.put("exportaintegracaohospital", new AbstracoesEntidade<ExportaIntegracaoHospitalVO, ExportaIntegracaoHospitalBean, ExportaIntegracaoHospitalService, ExportaIntegracaoHospitalDao>(ExportaIntegracaoHospitalVO.class, ExportaIntegracaoHospitalBean.class, ExportaIntegracaoHospitalService.class, ExportaIntegracaoHospitalDao.class));
        // Registers the ExportaWeb classes.
        lista.put("exportaweb", new AbstracoesEntidade<ExportaWebVO, ExportaWebBean, ExportaWebService, ExportaWebDao>(ExportaWebVO.class, ExportaWebBean.class, ExportaWebService.class, ExportaWebDao.class));
        // Base key of the "fatura" family; each longer key below is matched independently.
        lista.put("fatura", new AbstracoesEntidade<FaturaVO, FaturaBean, FaturaService, FaturaDao>(FaturaVO.class, FaturaBean.class, FaturaService.class, FaturaDao.class));
        // Registers the FaturaExameRequisicao classes.
        lista.put("faturaexamerequisicao", new AbstracoesEntidade<FaturaExameRequisicaoVO, FaturaExameRequisicaoBean, FaturaExameRequisicaoService, FaturaExameRequisicaoDao>(FaturaExameRequisicaoVO.class, FaturaExameRequisicaoBean.class, FaturaExameRequisicaoService.class, FaturaExameRequisicaoDao.class));
        // Registers the FaturaNotaFiscal classes.
        lista.put("faturanotafiscal", new AbstracoesEntidade<FaturaNotaFiscalVO, FaturaNotaFiscalBean, FaturaNotaFiscalService, FaturaNotaFiscalDao>(FaturaNotaFiscalVO.class, FaturaNotaFiscalBean.class, FaturaNotaFiscalService.class, FaturaNotaFiscalDao.class));
        // Registers the FaturaReceberPagar classes.
        lista.put("faturareceberpagar", new AbstracoesEntidade<FaturaReceberPagarVO, FaturaReceberPagarBean, FaturaReceberPagarService, FaturaReceberPagarDao>(FaturaReceberPagarVO.class, FaturaReceberPagarBean.class, FaturaReceberPagarService.class, FaturaReceberPagarDao.class));
        // Registers the FaturaRequisicao classes.
        lista.put("faturarequisicao", new AbstracoesEntidade<FaturaRequisicaoVO, FaturaRequisicaoBean, FaturaRequisicaoService, FaturaRequisicaoDao>(FaturaRequisicaoVO.class, FaturaRequisicaoBean.class, FaturaRequisicaoService.class, FaturaRequisicaoDao.class));
        // The plural key holds the singular Feriado classes.
        lista.put("feriados", new AbstracoesEntidade<FeriadoVO, FeriadoBean, FeriadoService, FeriadoDao>(FeriadoVO.class, FeriadoBean.class, FeriadoService.class, FeriadoDao.class));
        // The key "fichatecnicamaterial" holds the FichaTecnica classes; the extra suffix must be
        // present in the bean's annotation.
        lista.put("fichatecnicamaterial", new AbstracoesEntidade<FichaTecnicaVO, FichaTecnicaBean, FichaTecnicaService, FichaTecnicaDao>(FichaTecnicaVO.class, FichaTecnicaBean.class, FichaTecnicaService.class, FichaTecnicaDao.class));
        // The plural "filiais" prefix holds the FilialExamesExportar classes.
        lista.put("filiaisexamesexportar", new AbstracoesEntidade<FilialExamesExportarVO, FilialExamesExportarBean, FilialExamesExportarService, FilialExamesExportarDao>(FilialExamesExportarVO.class, FilialExamesExportarBean.class, FilialExamesExportarService.class, FilialExamesExportarDao.class));
        // The key "filiaisweb" holds the singular FilialWeb classes.
        lista.put("filiaisweb", new AbstracoesEntidade<FilialWebVO, FilialWebBean, FilialWebService, FilialWebDao>(FilialWebVO.class, FilialWebBean.class, FilialWebService.class, FilialWebDao.class));
        // Registers the FilialFatura classes.
        lista.put("filialfatura", new AbstracoesEntidade<FilialFaturaVO, FilialFaturaBean, FilialFaturaService, FilialFaturaDao>(FilialFaturaVO.class, FilialFaturaBean.class, FilialFaturaService.class, FilialFaturaDao.class));
        // Registers the FilialImposto classes.
        lista.put("filialimposto", new AbstracoesEntidade<FilialImpostoVO, FilialImpostoBean, FilialImpostoService, FilialImpostoDao>(FilialImpostoVO.class, FilialImpostoBean.class, FilialImpostoService.class, FilialImpostoDao.class));
        // The underscore is part of the key and survives toLowerCase. A bean annotated
        // "Filiais_PostoColeta" resolves here to the Filial classes; the value without the
        // underscore does not.
        lista.put("filiais_postocoleta", new AbstracoesEntidade<FilialVO, FilialBean, FilialService, FilialDao>(FilialVO.class, FilialBean.class, FilialService.class, FilialDao.class));
        // The abbreviated key "formapagto" holds the FormaPagamento classes.
        lista.put("formapagto", new AbstracoesEntidade<FormaPagamentoVO, FormaPagamentoBean, FormaPagamentoService, FormaPagamentoDao>(FormaPagamentoVO.class, FormaPagamentoBean.class, FormaPagamentoService.class, FormaPagamentoDao.class));
        // The plural key "formapagtoparcelas" holds the FormaPagamentoParcela classes.
        lista.put("formapagtoparcelas", new AbstracoesEntidade<FormaPagamentoParcelaVO, FormaPagamentoParcelaBean, FormaPagamentoParcelaService, FormaPagamentoParcelaDao>(FormaPagamentoParcelaVO.class, FormaPagamentoParcelaBean.class, FormaPagamentoParcelaService.class, FormaPagamentoParcelaDao.class));
        // The plural key holds the Geladeira classes.
        lista.put("geladeiras", new AbstracoesEntidade<GeladeiraVO, GeladeiraBean, GeladeiraService, GeladeiraDao>(GeladeiraVO.class, GeladeiraBean.class, GeladeiraService.class, GeladeiraDao.class));
        // Registers the GeladeiraPrateleira classes under a plural key.
        lista.put("geladeirasprateleiras", new AbstracoesEntidade<GeladeiraPrateleiraVO, GeladeiraPrateleiraBean, GeladeiraPrateleiraService, GeladeiraPrateleiraDao>(GeladeiraPrateleiraVO.class, GeladeiraPrateleiraBean.class, GeladeiraPrateleiraService.class, GeladeiraPrateleiraDao.class));
        // Registers the GeladeiraTemperatura classes under a plural key.
        lista.put("geladeirastemperaturas", new AbstracoesEntidade<GeladeiraTemperaturaVO, GeladeiraTemperaturaBean, GeladeiraTemperaturaService, GeladeiraTemperaturaDao>(GeladeiraTemperaturaVO.class, GeladeiraTemperaturaBean.class, GeladeiraTemperaturaService.class, GeladeiraTemperaturaDao.class));
        // Registers the Grupo classes.
        lista.put("grupo", new AbstracoesEntidade<GrupoVO, GrupoBean, GrupoService, GrupoDao>(GrupoVO.class, GrupoBean.class, GrupoService.class, GrupoDao.class));
        // Separate from "historicos" below; this key holds the HistoricoPadrao classes.
        lista.put("historicopadrao", new AbstracoesEntidade<HistoricoPadraoVO, HistoricoPadraoBean, HistoricoPadraoService, HistoricoPadraoDao>(HistoricoPadraoVO.class, HistoricoPadraoBean.class, HistoricoPadraoService.class, HistoricoPadraoDao.class));
        // The plural key holds the Historico classes.
        lista.put("historicos", new AbstracoesEntidade<HistoricoVO, HistoricoBean, HistoricoService, HistoricoDao>(HistoricoVO.class, HistoricoBean.class, HistoricoService.class, HistoricoDao.class));
        // Registers the IdentificadorLamina classes.
        lista.put("identificadorlamina", new AbstracoesEntidade<IdentificadorLaminaVO, IdentificadorLaminaBean, IdentificadorLaminaService, IdentificadorLaminaDao>(IdentificadorLaminaVO.class, IdentificadorLaminaBean.class, IdentificadorLaminaService.class, IdentificadorLaminaDao.class));
        // Registers the IndicacaoPaciente classes.
        lista.put("indicacaopaciente", new AbstracoesEntidade<IndicacaoPacienteVO, IndicacaoPacienteBean, IndicacaoPacienteService, IndicacaoPacienteDao>(IndicacaoPacienteVO.class, IndicacaoPacienteBean.class, IndicacaoPacienteService.class, IndicacaoPacienteDao.class));
        // "interface" is only a string key here, so its being a Java keyword has no effect. It
        // holds the Interface classes.
        lista.put("interface", new AbstracoesEntidade<InterfaceVO, InterfaceBean, InterfaceService, InterfaceDao>(InterfaceVO.class, InterfaceBean.class, InterfaceService.class, InterfaceDao.class));
        // Registers the InterfaceExameRequisicao classes.
        lista.put("interfaceexamerequisicao", new AbstracoesEntidade<InterfaceExameRequisicaoVO, InterfaceExameRequisicaoBean, InterfaceExameRequisicaoService, InterfaceExameRequisicaoDao>(InterfaceExameRequisicaoVO.class, InterfaceExameRequisicaoBean.class, InterfaceExameRequisicaoService.class, InterfaceExameRequisicaoDao.class));
        // Registers the InterfaceExameRequisicaoDesm classes; independent of the shorter key
        // above.
        lista.put("interfaceexamerequisicaodesm", new AbstracoesEntidade<InterfaceExameRequisicaoDesmVO, InterfaceExameRequisicaoDesmBean, InterfaceExameRequisicaoDesmService, InterfaceExameRequisicaoDesmDao>(InterfaceExameRequisicaoDesmVO.class, InterfaceExameRequisicaoDesmBean.class, InterfaceExameRequisicaoDesmService.class, InterfaceExameRequisicaoDesmDao.class));
        // Registers the InterfaceExmReqComplexo classes.
        lista.put("interfaceexmreqcomplexo", new AbstracoesEntidade<InterfaceExmReqComplexoVO, InterfaceExmReqComplexoBean, InterfaceExmReqComplexoService, InterfaceExmReqComplexoDao>(InterfaceExmReqComplexoVO.class, InterfaceExmReqComplexoBean.class, InterfaceExmReqComplexoService.class, InterfaceExmReqComplexoDao.class));
        // Registers the InterfaceExmReqHistorico classes.
        lista.put("interfaceexmreqhistorico", new AbstracoesEntidade<InterfaceExmReqHistoricoVO, InterfaceExmReqHistoricoBean, InterfaceExmReqHistoricoService, InterfaceExmReqHistoricoDao>(InterfaceExmReqHistoricoVO.class, InterfaceExmReqHistoricoBean.class, InterfaceExmReqHistoricoService.class, InterfaceExmReqHistoricoDao.class));
        // Registers the InterfaceExmReqSimples classes.
        lista.put("interfaceexmreqsimples", new AbstracoesEntidade<InterfaceExmReqSimplesVO, InterfaceExmReqSimplesBean, InterfaceExmReqSimplesService, InterfaceExmReqSimplesDao>(InterfaceExmReqSimplesVO.class, InterfaceExmReqSimplesBean.class, InterfaceExmReqSimplesService.class, InterfaceExmReqSimplesDao.class));
        // Registers the InterfaceExmReqSimplesDesm classes.
        lista.put("interfaceexmreqsimplesdesm", new AbstracoesEntidade<InterfaceExmReqSimplesDesmVO, InterfaceExmReqSimplesDesmBean, InterfaceExmReqSimplesDesmService, InterfaceExmReqSimplesDesmDao>(InterfaceExmReqSimplesDesmVO.class, InterfaceExmReqSimplesDesmBean.class, InterfaceExmReqSimplesDesmService.class, InterfaceExmReqSimplesDesmDao.class));
        // Registers the InterfaceMaterial classes.
        lista.put("interfacematerial", new AbstracoesEntidade<InterfaceMaterialVO, InterfaceMaterialBean, InterfaceMaterialService, InterfaceMaterialDao>(InterfaceMaterialVO.class, InterfaceMaterialBean.class, InterfaceMaterialService.class, InterfaceMaterialDao.class));
        // Registers the InterfaceRack classes.
        lista.put("interfacerack", new AbstracoesEntidade<InterfaceRackVO, InterfaceRackBean, InterfaceRackService, InterfaceRackDao>(InterfaceRackVO.class, InterfaceRackBean.class, InterfaceRackService.class, InterfaceRackDao.class));
        // Registers the LabExterno classes.
        lista.put("labexterno", new AbstracoesEntidade<LabExternoVO, LabExternoBean, LabExternoService, LabExternoDao>(LabExternoVO.class, LabExternoBean.class, LabExternoService.class, LabExternoDao.class));
        // The key "lanctocaixa" holds the Lancamento classes. A LancamentoBean resolves only if
        // its annotation lowercases to this key.
        lista.put("lanctocaixa", new AbstracoesEntidade<LancamentoVO, LancamentoBean, LancamentoService, LancamentoDao>(LancamentoVO.class, LancamentoBean.class, LancamentoService.class, LancamentoDao.class));
        // Registers the LancamentoCaixaBaixa classes under the "lanctocaixa" prefix.
        lista.put("lanctocaixabaixa", new AbstracoesEntidade<LancamentoCaixaBaixaVO, LancamentoCaixaBaixaBean, LancamentoCaixaBaixaService, LancamentoCaixaBaixaDao>(LancamentoCaixaBaixaVO.class, LancamentoCaixaBaixaBean.class, LancamentoCaixaBaixaService.class, LancamentoCaixaBaixaDao.class));
        // Registers the LancamentoCentroCusto classes.
        lista.put("lanctocaixacentrocusto", new AbstracoesEntidade<LancamentoCentroCustoVO, LancamentoCentroCustoBean, LancamentoCentroCustoService, LancamentoCentroCustoDao>(LancamentoCentroCustoVO.class, LancamentoCentroCustoBean.class, LancamentoCentroCustoService.class, LancamentoCentroCustoDao.class));
        // Registers the LancamentoCentroCustoRP classes; the trailing "rp" is part of the key.
        lista.put("lanctocaixacentrocustorp", new AbstracoesEntidade<LancamentoCentroCustoRPVO, LancamentoCentroCustoRPBean, LancamentoCentroCustoRPService, LancamentoCentroCustoRPDao>(LancamentoCentroCustoRPVO.class, LancamentoCentroCustoRPBean.class, LancamentoCentroCustoRPService.class, LancamentoCentroCustoRPDao.class));
        // Registers the LancamentoPlanoConta classes.
        lista.put("lanctocaixaplanoconta", new AbstracoesEntidade<LancamentoPlanoContaVO, LancamentoPlanoContaBean, LancamentoPlanoContaService, LancamentoPlanoContaDao>(LancamentoPlanoContaVO.class, LancamentoPlanoContaBean.class, LancamentoPlanoContaService.class, LancamentoPlanoContaDao.class));
        // Registers the LancamentoPlanoContaRP classes.
        lista.put("lanctocaixaplanocontarp", new AbstracoesEntidade<LancamentoPlanoContaRPVO, LancamentoPlanoContaRPBean, LancamentoPlanoContaRPService, LancamentoPlanoContaRPDao>(LancamentoPlanoContaRPVO.class, LancamentoPlanoContaRPBean.class, LancamentoPlanoContaRPService.class, LancamentoPlanoContaRPDao.class));
        // Base key of the "lanctoestoque" family, holding the LancamentoEstoque classes.
        lista.put("lanctoestoque", new AbstracoesEntidade<LancamentoEstoqueVO, LancamentoEstoqueBean, LancamentoEstoqueService, LancamentoEstoqueDao>(LancamentoEstoqueVO.class, LancamentoEstoqueBean.class, LancamentoEstoqueService.class, LancamentoEstoqueDao.class));
        // Registers the LancamentoEstoqueCmc classes.
        lista.put("lanctoestoquecmc", new AbstracoesEntidade<LancamentoEstoqueCmcVO, LancamentoEstoqueCmcBean, LancamentoEstoqueCmcService, LancamentoEstoqueCmcDao>(LancamentoEstoqueCmcVO.class, LancamentoEstoqueCmcBean.class, LancamentoEstoqueCmcService.class, LancamentoEstoqueCmcDao.class));
        // Registers the LancamentoEstoquePeps classes.
        lista.put("lanctoestoquepeps", new AbstracoesEntidade<LancamentoEstoquePepsVO, LancamentoEstoquePepsBean, LancamentoEstoquePepsService, LancamentoEstoquePepsDao>(LancamentoEstoquePepsVO.class, LancamentoEstoquePepsBean.class, LancamentoEstoquePepsService.class, LancamentoEstoquePepsDao.class));
        // Registers the LancamentoEstoqueUeps classes.
        lista.put("lanctoestoqueueps", new AbstracoesEntidade<LancamentoEstoqueUepsVO, LancamentoEstoqueUepsBean, LancamentoEstoqueUepsService, LancamentoEstoqueUepsDao>(LancamentoEstoqueUepsVO.class, LancamentoEstoqueUepsBean.class, LancamentoEstoqueUepsService.class, LancamentoEstoqueUepsDao.class));
        // Registers the Layout classes.
        lista.put("layout", new AbstracoesEntidade<LayoutVO, LayoutBean, LayoutService, LayoutDao>(LayoutVO.class, LayoutBean.class, LayoutService.class, LayoutDao.class));
        // Registers the LoteApoio classes.
        lista.put("loteapoio", new AbstracoesEntidade<LoteApoioVO, LoteApoioBean, LoteApoioService, LoteApoioDao>(LoteApoioVO.class, LoteApoioBean.class, LoteApoioService.class, LoteApoioDao.class));
        // Registers the LoteApoioRequisicao classes.
        lista.put("loteapoiorequisicao", new AbstracoesEntidade<LoteApoioRequisicaoVO, LoteApoioRequisicaoBean, LoteApoioRequisicaoService, LoteApoioRequisicaoDao>(LoteApoioRequisicaoVO.class, LoteApoioRequisicaoBean.class, LoteApoioRequisicaoService.class, LoteApoioRequisicaoDao.class));
        // Registers the LoteExterno classes.
        lista.put("loteexterno", new AbstracoesEntidade<LoteExternoVO, LoteExternoBean, LoteExternoService, LoteExternoDao>(LoteExternoVO.class, LoteExternoBean.class, LoteExternoService.class, LoteExternoDao.class));
        // Registers the LoteFilial classes.
        lista.put("lotefilial", new AbstracoesEntidade<LoteFilialVO, LoteFilialBean, LoteFilialService, LoteFilialDao>(LoteFilialVO.class, LoteFilialBean.class, LoteFilialService.class, LoteFilialDao.class));
        // Registers the LoteFilialRequisicao classes.
        lista.put("lotefilialrequisicao", new AbstracoesEntidade<LoteFilialRequisicaoVO, LoteFilialRequisicaoBean, LoteFilialRequisicaoService, LoteFilialRequisicaoDao>(LoteFilialRequisicaoVO.class, LoteFilialRequisicaoBean.class, LoteFilialRequisicaoService.class, LoteFilialRequisicaoDao.class));
        // Registers the LoteFilialExameRequisicao classes.
        lista.put("lotefilialexamerequisicao", new AbstracoesEntidade<LoteFilialExameRequisicaoVO, LoteFilialExameRequisicaoBean, LoteFilialExameRequisicaoService, LoteFilialExameRequisicaoDao>(LoteFilialExameRequisicaoVO.class, LoteFilialExameRequisicaoBean.class, LoteFilialExameRequisicaoService.class, LoteFilialExameRequisicaoDao.class));
        // Registers the LogRastreabilidade classes.
        lista.put("lograstreabilidade", new AbstracoesEntidade<LogRastreabilidadeVO, LogRastreabilidadeBean, LogRastreabilidadeService, LogRastreabilidadeDao>(LogRastreabilidadeVO.class, LogRastreabilidadeBean.class, LogRastreabilidadeService.class, LogRastreabilidadeDao.class));
        // Base key "material"; the many longer "material" keys below are separate entries.
        lista.put("material", new AbstracoesEntidade<MaterialVO, MaterialBean, MaterialService, MaterialDao>(MaterialVO.class, MaterialBean.class, MaterialService.class, MaterialDao.class));
        // Registers the MaterialColeta classes.
        lista.put("materialcoleta", new AbstracoesEntidade<MaterialColetaVO, MaterialColetaBean, MaterialColetaService, MaterialColetaDao>(MaterialColetaVO.class, MaterialColetaBean.class, MaterialColetaService.class, MaterialColetaDao.class));
        // Registers the MaterialEnviado classes.
        lista.put("materialenviado", new AbstracoesEntidade<MaterialEnviadoVO, MaterialEnviadoBean, MaterialEnviadoService, MaterialEnviadoDao>(MaterialEnviadoVO.class, MaterialEnviadoBean.class, MaterialEnviadoService.class, MaterialEnviadoDao.class));
        // Registers the MaterialExame classes.
        lista.put("materialexame", new AbstracoesEntidade<MaterialExameVO, MaterialExameBean, MaterialExameService, MaterialExameDao>(MaterialExameVO.class, MaterialExameBean.class, MaterialExameService.class, MaterialExameDao.class));
        // Registers the MaterialExameRequis classes.
        lista.put("materialexamerequis", new AbstracoesEntidade<MaterialExameRequisVO, MaterialExameRequisBean, MaterialExameRequisService, MaterialExameRequisDao>(MaterialExameRequisVO.class, MaterialExameRequisBean.class, MaterialExameRequisService.class, MaterialExameRequisDao.class));
        // Registers the MaterialEnviadoMaterial classes.
        lista.put("materialenviadomaterial", new AbstracoesEntidade<MaterialEnviadoMaterialVO, MaterialEnviadoMaterialBean, MaterialEnviadoMaterialService, MaterialEnviadoMaterialDao>(MaterialEnviadoMaterialVO.class, MaterialEnviadoMaterialBean.class, MaterialEnviadoMaterialService.class, MaterialEnviadoMaterialDao.class));
        // Registers the MaterialLote classes.
        lista.put("materiallote", new AbstracoesEntidade<MaterialLoteVO, MaterialLoteBean, MaterialLoteService, MaterialLoteDao>(MaterialLoteVO.class, MaterialLoteBean.class, MaterialLoteService.class, MaterialLoteDao.class));
        // Registers the MaterialLoteHistorico classes.
        lista.put("materiallotehistorico", new AbstracoesEntidade<MaterialLoteHistoricoVO, MaterialLoteHistoricoBean, MaterialLoteHistoricoService, MaterialLoteHistoricoDao>(MaterialLoteHistoricoVO.class, MaterialLoteHistoricoBean.class, MaterialLoteHistoricoService.class, MaterialLoteHistoricoDao.class));
        // Registers the MaterialLoteLanctoEstoque classes.
        lista.put("materiallotelanctoestoque", new AbstracoesEntidade<MaterialLoteLanctoEstoqueVO, MaterialLoteLanctoEstoqueBean, MaterialLoteLanctoEstoqueService, MaterialLoteLanctoEstoqueDao>(MaterialLoteLanctoEstoqueVO.class, MaterialLoteLanctoEstoqueBean.class, MaterialLoteLanctoEstoqueService.class, MaterialLoteLanctoEstoqueDao.class));
        // Registers the MaterialIdentificado classes.
        lista.put("materialidentificado", new AbstracoesEntidade<MaterialIdentificadoVO, MaterialIdentificadoBean, MaterialIdentificadoService, MaterialIdentificadoDao>(MaterialIdentificadoVO.class, MaterialIdentificadoBean.class, MaterialIdentificadoService.class, MaterialIdentificadoDao.class));
        // Registers the MaterialPatrimonio classes.
        lista.put("materialpatrimonio", new AbstracoesEntidade<MaterialPatrimonioVO, MaterialPatrimonioBean, MaterialPatrimonioService, MaterialPatrimonioDao>(MaterialPatrimonioVO.class, MaterialPatrimonioBean.class, MaterialPatrimonioService.class, MaterialPatrimonioDao.class));
        // The plural key holds the singular Medicamento classes.
        lista.put("medicamentos", new AbstracoesEntidade<MedicamentoVO, MedicamentoBean, MedicamentoService, MedicamentoDao>(MedicamentoVO.class, MedicamentoBean.class, MedicamentoService.class, MedicamentoDao.class));
        // Registers the Medico classes.
        lista.put("medico", new AbstracoesEntidade<MedicoVO, MedicoBean, MedicoService, MedicoDao>(MedicoVO.class, MedicoBean.class, MedicoService.class, MedicoDao.class));
        // Registers the MedicoConvenioProibido classes.
        lista.put("medicoconvenioproibido", new AbstracoesEntidade<MedicoConvenioProibidoVO, MedicoConvenioProibidoBean, MedicoConvenioProibidoService, MedicoConvenioProibidoDao>(MedicoConvenioProibidoVO.class, MedicoConvenioProibidoBean.class, MedicoConvenioProibidoService.class, MedicoConvenioProibidoDao.class));
        // Registers the MedicoConvenioTiss classes.
        lista.put("medicoconveniotiss", new AbstracoesEntidade<MedicoConvenioTissVO, MedicoConvenioTissBean, MedicoConvenioTissService, MedicoConvenioTissDao>(MedicoConvenioTissVO.class, MedicoConvenioTissBean.class, MedicoConvenioTissService.class, MedicoConvenioTissDao.class));
        // Registers the MedicoDestino classes.
        lista.put("medicodestino", new AbstracoesEntidade<MedicoDestinoVO, MedicoDestinoBean, MedicoDestinoService, MedicoDestinoDao>(MedicoDestinoVO.class, MedicoDestinoBean.class, MedicoDestinoService.class, MedicoDestinoDao.class));
        // Registers the MedicoEspecialidade classes under a plural key.
        lista.put("medicoespecialidades", new AbstracoesEntidade<MedicoEspecialidadeVO, MedicoEspecialidadeBean, MedicoEspecialidadeService, MedicoEspecialidadeDao>(MedicoEspecialidadeVO.class, MedicoEspecialidadeBean.class, MedicoEspecialidadeService.class, MedicoEspecialidadeDao.class));
        // Registers the MedicoExameWeb classes.
        lista.put("medicoexameweb", new AbstracoesEntidade<MedicoExameWebVO, MedicoExameWebBean, MedicoExameWebService, MedicoExameWebDao>(MedicoExameWebVO.class, MedicoExameWebBean.class, MedicoExameWebService.class, MedicoExameWebDao.class));
        // The abbreviated key "medprincipios" holds the MedicamentoPrincipio classes.
        lista.put("medprincipios", new AbstracoesEntidade<MedicamentoPrincipioVO, MedicamentoPrincipioBean, MedicamentoPrincipioService, MedicamentoPrincipioDao>(MedicamentoPrincipioVO.class, MedicamentoPrincipioBean.class, MedicamentoPrincipioService.class, MedicamentoPrincipioDao.class));
        // Registers the Metodologia classes.
        lista.put("metodologia", new AbstracoesEntidade<MetodologiaVO, MetodologiaBean, MetodologiaService, MetodologiaDao>(MetodologiaVO.class, MetodologiaBean.class, MetodologiaService.class, MetodologiaDao.class));
        // Base key of the "montagemkit" family.
        lista.put("montagemkit", new AbstracoesEntidade<MontagemKitVO, MontagemKitBean, MontagemKitService, MontagemKitDao>(MontagemKitVO.class, MontagemKitBean.class, MontagemKitService.class, MontagemKitDao.class));
        // Registers the MontagemKitConsumido classes.
        lista.put("montagemkitconsumido", new AbstracoesEntidade<MontagemKitConsumidoVO, MontagemKitConsumidoBean, MontagemKitConsumidoService, MontagemKitConsumidoDao>(MontagemKitConsumidoVO.class, MontagemKitConsumidoBean.class, MontagemKitConsumidoService.class, MontagemKitConsumidoDao.class));
        // Registers the MontagemKitLanctoEstoque classes.
        lista.put("montagemkitlanctoestoque", new AbstracoesEntidade<MontagemKitLanctoEstoqueVO, MontagemKitLanctoEstoqueBean, MontagemKitLanctoEstoqueService, MontagemKitLanctoEstoqueDao>(MontagemKitLanctoEstoqueVO.class, MontagemKitLanctoEstoqueBean.class, MontagemKitLanctoEstoqueService.class, MontagemKitLanctoEstoqueDao.class));
        // The VO slot is null, so only getVO answers null for this table; the Bean, Service and
        // Dao are still built.
        lista.put("montagemkitmaterial", new AbstracoesEntidade<>(null, MontagemKitMaterialBean.class, MontagemKitMaterialService.class, MontagemKitMaterialDao.class));
        // Registers the MotivoAlteracao classes.
        lista.put("motivoalteracao", new AbstracoesEntidade<MotivoAlteracaoVO, MotivoAlteracaoBean, MotivoAlteracaoService, MotivoAlteracaoDao>(MotivoAlteracaoVO.class, MotivoAlteracaoBean.class, MotivoAlteracaoService.class, MotivoAlteracaoDao.class));
        // Both words are plural in the key "motivoscancelamentos", while the classes are singular
        // MotivoCancelamento.
        lista.put("motivoscancelamentos", new AbstracoesEntidade<MotivoCancelamentoVO, MotivoCancelamentoBean, MotivoCancelamentoService, MotivoCancelamentoDao>(MotivoCancelamentoVO.class, MotivoCancelamentoBean.class, MotivoCancelamentoService.class, MotivoCancelamentoDao.class));
        // Registers the NaoConformidade classes.
        lista.put("naoconformidade", new AbstracoesEntidade<NaoConformidadeVO, NaoConformidadeBean, NaoConformidadeService, NaoConformidadeDao>(NaoConformidadeVO.class, NaoConformidadeBean.class, NaoConformidadeService.class, NaoConformidadeDao.class));
        // Registers the NaoConformidadeLote classes.
        lista.put("naoconformidadelote", new AbstracoesEntidade<NaoConformidadeLoteVO, NaoConformidadeLoteBean, NaoConformidadeLoteService, NaoConformidadeLoteDao>(NaoConformidadeLoteVO.class, NaoConformidadeLoteBean.class, NaoConformidadeLoteService.class, NaoConformidadeLoteDao.class));
        // Base key of the "notafiscal" family.
        lista.put("notafiscal", new AbstracoesEntidade<NotaFiscalVO, NotaFiscalBean, NotaFiscalService, NotaFiscalDao>(NotaFiscalVO.class, NotaFiscalBean.class, NotaFiscalService.class, NotaFiscalDao.class));
        // Registers the NotaFiscalComposicao classes.
        lista.put("notafiscalcomposicao", new AbstracoesEntidade<NotaFiscalComposicaoVO, NotaFiscalComposicaoBean, NotaFiscalComposicaoService, NotaFiscalComposicaoDao>(NotaFiscalComposicaoVO.class, NotaFiscalComposicaoBean.class, NotaFiscalComposicaoService.class, NotaFiscalComposicaoDao.class));
        // Registers the NotaFiscalMaterial classes.
        lista.put("notafiscalmaterial", new AbstracoesEntidade<NotaFiscalMaterialVO, NotaFiscalMaterialBean, NotaFiscalMaterialService, NotaFiscalMaterialDao>(NotaFiscalMaterialVO.class, NotaFiscalMaterialBean.class, NotaFiscalMaterialService.class, NotaFiscalMaterialDao.class));
        // Registers the NotaFiscalServico classes.
        lista.put("notafiscalservico", new AbstracoesEntidade<NotaFiscalServicoVO, NotaFiscalServicoBean, NotaFiscalServicoService, NotaFiscalServicoDao>(NotaFiscalServicoVO.class, NotaFiscalServicoBean.class, NotaFiscalServicoService.class, NotaFiscalServicoDao.class));
        // Registers the Orcamento classes.
        lista.put("orcamento", new AbstracoesEntidade<OrcamentoVO, OrcamentoBean, OrcamentoService, OrcamentoDao>(OrcamentoVO.class, OrcamentoBean.class, OrcamentoService.class, OrcamentoDao.class));
        // Registers the OrcamentoConvenio classes.
        lista.put("orcamentoconvenio", new AbstracoesEntidade<OrcamentoConvenioVO, OrcamentoConvenioBean, OrcamentoConvenioService, OrcamentoConvenioDao>(OrcamentoConvenioVO.class, OrcamentoConvenioBean.class, OrcamentoConvenioService.class, OrcamentoConvenioDao.class));
        // Registers the OrcamentoConvenioExame classes.
        lista.put("orcamentoconvenioexame", new AbstracoesEntidade<OrcamentoConvenioExameVO, OrcamentoConvenioExameBean, OrcamentoConvenioExameService, OrcamentoConvenioExameDao>(OrcamentoConvenioExameVO.class, OrcamentoConvenioExameBean.class, OrcamentoConvenioExameService.class, OrcamentoConvenioExameDao.class));
        // The key "origemplanocusto" holds the Origem classes; a bean annotated only "Origem"
        // would not resolve.
        lista.put("origemplanocusto", new AbstracoesEntidade<OrigemVO, OrigemBean, OrigemService, OrigemDao>(OrigemVO.class, OrigemBean.class, OrigemService.class, OrigemDao.class));
        // Registers the OrigemNaoConformidade classes; separate from "origemplanocusto".
        lista.put("origemnaoconformidade", new AbstracoesEntidade<OrigemNaoConformidadeVO, OrigemNaoConformidadeBean, OrigemNaoConformidadeService, OrigemNaoConformidadeDao>(OrigemNaoConformidadeVO.class, OrigemNaoConformidadeBean.class, OrigemNaoConformidadeService.class, OrigemNaoConformidadeDao.class));
        // Out of alphabetical order among the keys, which makes no difference to a HashMap lookup.
        lista.put("tiponaoconformidade", new AbstracoesEntidade<TipoNaoConformidadeVO, TipoNaoConformidadeBean, TipoNaoConformidadeService, TipoNaoConformidadeDao>(TipoNaoConformidadeVO.class, TipoNaoConformidadeBean.class, TipoNaoConformidadeService.class, TipoNaoConformidadeDao.class));
        // Base key "paciente"; the longer "paciente" keys are separate entries.
        lista.put("paciente", new AbstracoesEntidade<PacienteVO, PacienteBean, PacienteService, PacienteDao>(PacienteVO.class, PacienteBean.class, PacienteService.class, PacienteDao.class));
        // Registers the PacienteConvenio classes.
        lista.put("pacienteconvenio", new AbstracoesEntidade<PacienteConvenioVO, PacienteConvenioBean, PacienteConvenioService, PacienteConvenioDao>(PacienteConvenioVO.class, PacienteConvenioBean.class, PacienteConvenioService.class, PacienteConvenioDao.class));
        // Registers the PacienteEntidade classes.
        lista.put("pacienteentidade", new AbstracoesEntidade<PacienteEntidadeVO, PacienteEntidadeBean, PacienteEntidadeService, PacienteEntidadeDao>(PacienteEntidadeVO.class, PacienteEntidadeBean.class, PacienteEntidadeService.class, PacienteEntidadeDao.class));
        // Registers the PacienteEntidadeDestino classes.
        lista.put("pacienteentidadedestino", new AbstracoesEntidade<PacienteEntidadeDestinoVO, PacienteEntidadeDestinoBean, PacienteEntidadeDestinoService, PacienteEntidadeDestinoDao>(PacienteEntidadeDestinoVO.class, PacienteEntidadeDestinoBean.class, PacienteEntidadeDestinoService.class, PacienteEntidadeDestinoDao.class));
        // Registers the PacienteLabExterno classes.
        lista.put("pacientelabexterno", new AbstracoesEntidade<PacienteLabExternoVO, PacienteLabExternoBean, PacienteLabExternoService, PacienteLabExternoDao>(PacienteLabExternoVO.class, PacienteLabExternoBean.class, PacienteLabExternoService.class, PacienteLabExternoDao.class));
        // Registers the PacienteMedicamento classes.
        lista.put("pacientemedicamento", new AbstracoesEntidade<PacienteMedicamentoVO, PacienteMedicamentoBean, PacienteMedicamentoService, PacienteMedicamentoDao>(PacienteMedicamentoVO.class, PacienteMedicamentoBean.class, PacienteMedicamentoService.class, PacienteMedicamentoDao.class));
        // The key "pacientescontatos" is plural in both words, while the classes are singular
        // PacienteContato.
        lista.put("pacientescontatos", new AbstracoesEntidade<PacienteContatoVO, PacienteContatoBean, PacienteContatoService, PacienteContatoDao>(PacienteContatoVO.class, PacienteContatoBean.class, PacienteContatoService.class, PacienteContatoDao.class));
        // Registers the Pais classes.
        lista.put("pais", new AbstracoesEntidade<PaisVO, PaisBean, PaisService, PaisDao>(PaisVO.class, PaisBean.class, PaisService.class, PaisDao.class));
        // Registers the Pedido classes.
        lista.put("pedido", new AbstracoesEntidade<PedidoVO, PedidoBean, PedidoService, PedidoDao>(PedidoVO.class, PedidoBean.class, PedidoService.class, PedidoDao.class));
        // Registers the PedidoMaterial classes.
        lista.put("pedidomaterial", new AbstracoesEntidade<PedidoMaterialVO, PedidoMaterialBean, PedidoMaterialService, PedidoMaterialDao>(PedidoMaterialVO.class, PedidoMaterialBean.class, PedidoMaterialService.class, PedidoMaterialDao.class));
        // Registers the PedidoParcela classes.
        lista.put("pedidoparcela", new AbstracoesEntidade<PedidoParcelaVO, PedidoParcelaBean, PedidoParcelaService, PedidoParcelaDao>(PedidoParcelaVO.class, PedidoParcelaBean.class, PedidoParcelaService.class, PedidoParcelaDao.class));
        // Registers the PlanoConta classes.
        lista.put("planoconta", new AbstracoesEntidade<PlanoContaVO, PlanoContaBean, PlanoContaService, PlanoContaDao>(PlanoContaVO.class, PlanoContaBean.class, PlanoContaService.class, PlanoContaDao.class));
        // Registers the PrazoEntrega classes.
        lista.put("prazoentrega", new AbstracoesEntidade<PrazoEntregaVO, PrazoEntregaBean, PrazoEntregaService, PrazoEntregaDao>(PrazoEntregaVO.class, PrazoEntregaBean.class, PrazoEntregaService.class, PrazoEntregaDao.class));
        // The plural key holds the Principio classes.
        lista.put("principios", new AbstracoesEntidade<PrincipioVO, PrincipioBean, PrincipioService, PrincipioDao>(PrincipioVO.class, PrincipioBean.class, PrincipioService.class, PrincipioDao.class));
        // Registers the Prioridade classes.
        lista.put("prioridade", new AbstracoesEntidade<PrioridadeVO, PrioridadeBean, PrioridadeService, PrioridadeDao>(PrioridadeVO.class, PrioridadeBean.class, PrioridadeService.class, PrioridadeDao.class));
        // Registers the ProcedenciaNaoConformidade classes.
        lista.put("procedencianaoconformidade", new AbstracoesEntidade<ProcedenciaNaoConformidadeVO, ProcedenciaNaoConformidadeBean, ProcedenciaNaoConformidadeService, ProcedenciaNaoConformidadeDao>(ProcedenciaNaoConformidadeVO.class, ProcedenciaNaoConformidadeBean.class, ProcedenciaNaoConformidadeService.class, ProcedenciaNaoConformidadeDao.class));
        // Registers the ReceberPagarCentroCusto classes.
        lista.put("receberpagarcentrocusto", new AbstracoesEntidade<ReceberPagarCentroCustoVO, ReceberPagarCentroCustoBean, ReceberPagarCentroCustoService, ReceberPagarCentroCustoDao>(ReceberPagarCentroCustoVO.class, ReceberPagarCentroCustoBean.class, ReceberPagarCentroCustoService.class, ReceberPagarCentroCustoDao.class));
        // Registers the ReceberPagarRP classes.
        lista.put("receberpagarrp", new AbstracoesEntidade<ReceberPagarRPVO, ReceberPagarRPBean, ReceberPagarRPService, ReceberPagarRPDao>(ReceberPagarRPVO.class, ReceberPagarRPBean.class, ReceberPagarRPService.class, ReceberPagarRPDao.class));
        // The abbreviated key "recipcoleta" holds the RecipienteColeta classes.
        lista.put("recipcoleta", new AbstracoesEntidade<RecipienteColetaVO, RecipienteColetaBean, RecipienteColetaService, RecipienteColetaDao>(RecipienteColetaVO.class, RecipienteColetaBean.class, RecipienteColetaService.class, RecipienteColetaDao.class));
        // The plural full key holds the Recipiente classes; separate from the "recip" keys.
        lista.put("recipientes", new AbstracoesEntidade<RecipienteVO, RecipienteBean, RecipienteService, RecipienteDao>(RecipienteVO.class, RecipienteBean.class, RecipienteService.class, RecipienteDao.class));
        // The abbreviated key "recipmaterial" holds the RecipienteMaterial classes.
        lista.put("recipmaterial", new AbstracoesEntidade<RecipienteMaterialVO, RecipienteMaterialBean, RecipienteMaterialService, RecipienteMaterialDao>(RecipienteMaterialVO.class, RecipienteMaterialBean.class, RecipienteMaterialService.class, RecipienteMaterialDao.class));
        // The abbreviated key "reciptriagem" holds the RecipienteTriagem classes.
        lista.put("reciptriagem", new AbstracoesEntidade<RecipienteTriagemVO, RecipienteTriagemBean, RecipienteTriagemService, RecipienteTriagemDao>(RecipienteTriagemVO.class, RecipienteTriagemBean.class, RecipienteTriagemService.class, RecipienteTriagemDao.class));
        // Base key "requisicao"; every longer "requisicao" key is its own entry.
        lista.put("requisicao", new AbstracoesEntidade<RequisicaoVO, RequisicaoBean, RequisicaoService, RequisicaoDao>(RequisicaoVO.class, RequisicaoBean.class, RequisicaoService.class, RequisicaoDao.class));
        // Registers the RequisicaoCid10 classes; the digits are kept as they are.
        lista.put("requisicaocid10", new AbstracoesEntidade<RequisicaoCid10VO, RequisicaoCid10Bean, RequisicaoCid10Service, RequisicaoCid10Dao>(RequisicaoCid10VO.class, RequisicaoCid10Bean.class, RequisicaoCid10Service.class, RequisicaoCid10Dao.class));
        // Registers the RequisicaoEstoque classes.
        lista.put("requisicaoestoque", new AbstracoesEntidade<RequisicaoEstoqueVO, RequisicaoEstoqueBean, RequisicaoEstoqueService, RequisicaoEstoqueDao>(RequisicaoEstoqueVO.class, RequisicaoEstoqueBean.class, RequisicaoEstoqueService.class, RequisicaoEstoqueDao.class));
        // The VO slot is null; the Bean, Service and Dao for this table are built normally.
        lista.put("requisicaoestoquematerial", new AbstracoesEntidade<>(null, RequisicaoEstoqueMaterialBean.class, RequisicaoEstoqueMaterialService.class, RequisicaoEstoqueMaterialDao.class));
        // Registers the RequisicaoLabExterno classes.
        lista.put("requisicaolabexterno", new AbstracoesEntidade<RequisicaoLabExternoVO, RequisicaoLabExternoBean, RequisicaoLabExternoService, RequisicaoLabExternoDao>(RequisicaoLabExternoVO.class, RequisicaoLabExternoBean.class, RequisicaoLabExternoService.class, RequisicaoLabExternoDao.class));
        // Registers the RequisicaoLanctoCaixa classes.
        lista.put("requisicaolanctocaixa", new AbstracoesEntidade<RequisicaoLanctoCaixaVO, RequisicaoLanctoCaixaBean, RequisicaoLanctoCaixaService, RequisicaoLanctoCaixaDao>(RequisicaoLanctoCaixaVO.class, RequisicaoLanctoCaixaBean.class, RequisicaoLanctoCaixaService.class, RequisicaoLanctoCaixaDao.class));
        // Registers the RequisicaoMedicamento classes.
        lista.put("requisicaomedicamento", new AbstracoesEntidade<RequisicaoMedicamentoVO, RequisicaoMedicamentoBean, RequisicaoMedicamentoService, RequisicaoMedicamentoDao>(RequisicaoMedicamentoVO.class, RequisicaoMedicamentoBean.class, RequisicaoMedicamentoService.class, RequisicaoMedicamentoDao.class));
        // Registers the RequisicaoNaoConformidade classes.
        lista.put("requisicaonaoconformidade", new AbstracoesEntidade<RequisicaoNaoConformidadeVO, RequisicaoNaoConformidadeBean, RequisicaoNaoConformidadeService, RequisicaoNaoConformidadeDao>(RequisicaoNaoConformidadeVO.class, RequisicaoNaoConformidadeBean.class, RequisicaoNaoConformidadeService.class, RequisicaoNaoConformidadeDao.class));
        // Registers the RequisicaoRequisicao classes.
        lista.put("requisicaorequisicao", new AbstracoesEntidade<RequisicaoRequisicaoVO, RequisicaoRequisicaoBean, RequisicaoRequisicaoService, RequisicaoRequisicaoDao>(RequisicaoRequisicaoVO.class, RequisicaoRequisicaoBean.class, RequisicaoRequisicaoService.class, RequisicaoRequisicaoDao.class));
        // Registers the RequisicaoUsuario classes.
        lista.put("requisicaousuario", new AbstracoesEntidade<RequisicaoUsuarioVO, RequisicaoUsuarioBean, RequisicaoUsuarioService, RequisicaoUsuarioDao>(RequisicaoUsuarioVO.class, RequisicaoUsuarioBean.class, RequisicaoUsuarioService.class, RequisicaoUsuarioDao.class));
        // Registers the SaldoEstoque classes.
        lista.put("saldoestoque", new AbstracoesEntidade<SaldoEstoqueVO, SaldoEstoqueBean, SaldoEstoqueService, SaldoEstoqueDao>(SaldoEstoqueVO.class, SaldoEstoqueBean.class, SaldoEstoqueService.class, SaldoEstoqueDao.class));
        // Registers the SaldoEstoqueCelula classes.
        lista.put("saldoestoquecelula", new AbstracoesEntidade<SaldoEstoqueCelulaVO, SaldoEstoqueCelulaBean, SaldoEstoqueCelulaService, SaldoEstoqueCelulaDao>(SaldoEstoqueCelulaVO.class, SaldoEstoqueCelulaBean.class, SaldoEstoqueCelulaService.class, SaldoEstoqueCelulaDao.class));
        // Registers the Servico classes.
        lista.put("servico", new AbstracoesEntidade<ServicoVO, ServicoBean, ServicoService, ServicoDao>(ServicoVO.class, ServicoBean.class, ServicoService.class, ServicoDao.class));
        // The plural key holds the Setor classes.
        lista.put("setores", new AbstracoesEntidade<SetorVO, SetorBean, SetorService, SetorDao>(SetorVO.class, SetorBean.class, SetorService.class, SetorDao.class));
        // Out of alphabetical order, which does not affect lookup.
        lista.put("raca", new AbstracoesEntidade<RacaVO, RacaBean, RacaService, RacaDao>(RacaVO.class, RacaBean.class, RacaService.class, RacaDao.class));
        // Registers the ReceberPagar base classes; independent of the longer "receberpagar" keys.
        lista.put("receberpagar", new AbstracoesEntidade<ReceberPagarVO, ReceberPagarBean, ReceberPagarService, ReceberPagarDao>(ReceberPagarVO.class, ReceberPagarBean.class, ReceberPagarService.class, ReceberPagarDao.class));
        // Registers the ReceberPagarPlanoConta classes.
        lista.put("receberpagarplanoconta", new AbstracoesEntidade<ReceberPagarPlanoContaVO, ReceberPagarPlanoContaBean, ReceberPagarPlanoContaService, ReceberPagarPlanoContaDao>(ReceberPagarPlanoContaVO.class, ReceberPagarPlanoContaBean.class, ReceberPagarPlanoContaService.class, ReceberPagarPlanoContaDao.class));
        // Registers the Rota classes.
        lista.put("rota", new AbstracoesEntidade<RotaVO, RotaBean, RotaService, RotaDao>(RotaVO.class, RotaBean.class, RotaService.class, RotaDao.class));
        // Registers the SalaAtendimento classes.
        lista.put("salaatendimento", new AbstracoesEntidade<SalaAtendimentoVO, SalaAtendimentoBean, SalaAtendimentoService, SalaAtendimentoDao>(SalaAtendimentoVO.class, SalaAtendimentoBean.class, SalaAtendimentoService.class, SalaAtendimentoDao.class));
        // The plural key "saldocontas" holds the SaldoConta classes.
        lista.put("saldocontas", new AbstracoesEntidade<SaldoContaVO, SaldoContaBean, SaldoContaService, SaldoContaDao>(SaldoContaVO.class, SaldoContaBean.class, SaldoContaService.class, SaldoContaDao.class));
        // Registers the Series classes.
        lista.put("series", new AbstracoesEntidade<SeriesVO, SeriesBean, SeriesService, SeriesDao>(SeriesVO.class, SeriesBean.class, SeriesService.class, SeriesDao.class));
        // The plural prefix "setores" holds the SetorNaoConformidade classes.
        lista.put("setoresnaoconformidade", new AbstracoesEntidade<SetorNaoConformidadeVO, SetorNaoConformidadeBean, SetorNaoConformidadeService, SetorNaoConformidadeDao>(SetorNaoConformidadeVO.class, SetorNaoConformidadeBean.class, SetorNaoConformidadeService.class, SetorNaoConformidadeDao.class));
        // Registers the Situacao classes.
        lista.put("situacao", new AbstracoesEntidade<SituacaoVO, SituacaoBean, SituacaoService, SituacaoDao>(SituacaoVO.class, SituacaoBean.class, SituacaoService.class, SituacaoDao.class));
        // Registers the SolicitarSoroteca classes.
        lista.put("solicitarsoroteca", new AbstracoesEntidade<SolicitarSorotecaVO, SolicitarSorotecaBean, SolicitarSorotecaService, SolicitarSorotecaDao>(SolicitarSorotecaVO.class, SolicitarSorotecaBean.class, SolicitarSorotecaService.class, SolicitarSorotecaDao.class));
        // Registers the SolicitarSorotecaTubo classes.
        lista.put("solicitarsorotecatubo", new AbstracoesEntidade<SolicitarSorotecaTuboVO, SolicitarSorotecaTuboBean, SolicitarSorotecaTuboService, SolicitarSorotecaTuboDao>(SolicitarSorotecaTuboVO.class, SolicitarSorotecaTuboBean.class, SolicitarSorotecaTuboService.class, SolicitarSorotecaTuboDao.class));
        // The plural key "tabelaprecoexames" holds the TabelaPrecoExame classes.
        lista.put("tabelaprecoexames", new AbstracoesEntidade<TabelaPrecoExameVO, TabelaPrecoExameBean, TabelaPrecoExameService, TabelaPrecoExameDao>(TabelaPrecoExameVO.class, TabelaPrecoExameBean.class, TabelaPrecoExameService.class, TabelaPrecoExameDao.class));
        // The key "tabelaprecoexamesporte" holds the TabelaPrecoPorte classes, so the key and the
        // stem differ.
        lista.put("tabelaprecoexamesporte", new AbstracoesEntidade<TabelaPrecoPorteVO, TabelaPrecoPorteBean, TabelaPrecoPorteService, TabelaPrecoPorteDao>(TabelaPrecoPorteVO.class, TabelaPrecoPorteBean.class, TabelaPrecoPorteService.class, TabelaPrecoPorteDao.class));
        // Separate from "coletastaxa"; this key holds the Taxa classes.
        lista.put("taxa", new AbstracoesEntidade<TaxaVO, TaxaBean, TaxaService, TaxaDao>(TaxaVO.class, TaxaBean.class, TaxaService.class, TaxaDao.class));
        // Registers the TipoMaterial classes.
        lista.put("tipomaterial", new AbstracoesEntidade<TipoMaterialVO, TipoMaterialBean, TipoMaterialService, TipoMaterialDao>(TipoMaterialVO.class, TipoMaterialBean.class, TipoMaterialService.class, TipoMaterialDao.class));
        // Registers the TipoMaterialColeta classes.
        lista.put("tipomaterialcoleta", new AbstracoesEntidade<TipoMaterialColetaVO, TipoMaterialColetaBean, TipoMaterialColetaService, TipoMaterialColetaDao>(TipoMaterialColetaVO.class, TipoMaterialColetaBean.class, TipoMaterialColetaService.class, TipoMaterialColetaDao.class));
        // Registers the TipoUsuario classes.
        lista.put("tipousuario", new AbstracoesEntidade<TipoUsuarioVO, TipoUsuarioBean, TipoUsuarioService, TipoUsuarioDao>(TipoUsuarioVO.class, TipoUsuarioBean.class, TipoUsuarioService.class, TipoUsuarioDao.class));
        // Base key of the "transfestoque" family.
        lista.put("transfestoque", new AbstracoesEntidade<TransfEstoqueVO, TransfEstoqueBean, TransfEstoqueService, TransfEstoqueDao>(TransfEstoqueVO.class, TransfEstoqueBean.class, TransfEstoqueService.class, TransfEstoqueDao.class));
        // Registers the TransfEstoqueLanctoEstoque classes.
        lista.put("transfestoquelanctoestoque", new AbstracoesEntidade<TransfEstoqueLanctoEstoqueVO, TransfEstoqueLanctoEstoqueBean, TransfEstoqueLanctoEstoqueService, TransfEstoqueLanctoEstoqueDao>(TransfEstoqueLanctoEstoqueVO.class, TransfEstoqueLanctoEstoqueBean.class, TransfEstoqueLanctoEstoqueService.class, TransfEstoqueLanctoEstoqueDao.class));
        // Registers the TransfEstoqueMaterial classes.
        lista.put("transfestoquematerial", new AbstracoesEntidade<TransfEstoqueMaterialVO, TransfEstoqueMaterialBean, TransfEstoqueMaterialService, TransfEstoqueMaterialDao>(TransfEstoqueMaterialVO.class, TransfEstoqueMaterialBean.class, TransfEstoqueMaterialService.class, TransfEstoqueMaterialDao.class));
        // Registers the TransfEstoqueMaterialPatrimonio classes.
        lista.put("transfestoquematerialpatrimonio", new AbstracoesEntidade<TransfEstoqueMaterialPatrimonioVO, TransfEstoqueMaterialPatrimonioBean, TransfEstoqueMaterialPatrimonioService, TransfEstoqueMaterialPatrimonioDao>(TransfEstoqueMaterialPatrimonioVO.class, TransfEstoqueMaterialPatrimonioBean.class, TransfEstoqueMaterialPatrimonioService.class, TransfEstoqueMaterialPatrimonioDao.class));
        // The key "tabeladescricaolog" holds the AuditoriaTabelaDescricaoLog VO, Bean and Dao
        // together with AuditoriaTabelaDescricaoService.
        lista.put("tabeladescricaolog", new AbstracoesEntidade<AuditoriaTabelaDescricaoLogVO, AuditoriaTabelaDescricaoLogBean, AuditoriaTabelaDescricaoService, AuditoriaTabelaDescricaoLogDao>(AuditoriaTabelaDescricaoLogVO.class, AuditoriaTabelaDescricaoLogBean.class, AuditoriaTabelaDescricaoService.class, AuditoriaTabelaDescricaoLogDao.class));
        // Registers the AuditoriaTabelaDescricaoLogTabela classes.
        lista.put("tabeladescricaologtabela", new AbstracoesEntidade<AuditoriaTabelaDescricaoLogTabelaVO, AuditoriaTabelaDescricaoLogTabelaBean, AuditoriaTabelaDescricaoLogTabelaService, AuditoriaTabelaDescricaoLogTabelaDao>(AuditoriaTabelaDescricaoLogTabelaVO.class, AuditoriaTabelaDescricaoLogTabelaBean.class, AuditoriaTabelaDescricaoLogTabelaService.class, AuditoriaTabelaDescricaoLogTabelaDao.class));
        // Registers the UnidadeMedida classes.
        lista.put("unidademedida", new AbstracoesEntidade<UnidadeMedidaVO, UnidadeMedidaBean, UnidadeMedidaService, UnidadeMedidaDao>(UnidadeMedidaVO.class, UnidadeMedidaBean.class, UnidadeMedidaService.class, UnidadeMedidaDao.class));
        // The bean slot is null, so FabricaDao.getBean("unidadesaude") throws. criarDao and
        // criarService can reach this entry only with a bean of some class whose annotation
        // lowercases to "unidadesaude".
        lista.put("unidadesaude", new AbstracoesEntidade<>(UnidadeSaudeVO.class, null, UnidadeSaudeService.class, UnidadeSaudeDao.class));
        // Registers the Usuario classes.
        lista.put("usuario", new AbstracoesEntidade<UsuarioVO, UsuarioBean, UsuarioService, UsuarioDao>(UsuarioVO.class, UsuarioBean.class, UsuarioService.class, UsuarioDao.class));
        // Registers the UsuarioCompromisso classes.
        lista.put("usuariocompromisso", new AbstracoesEntidade<UsuarioCompromissoVO, UsuarioCompromissoBean, UsuarioCompromissoService, UsuarioCompromissoDao>(UsuarioCompromissoVO.class, UsuarioCompromissoBean.class, UsuarioCompromissoService.class, UsuarioCompromissoDao.class));
        // The last entry; its position at the end has no effect on lookup.
        lista.put("materialalternativo", new AbstracoesEntidade<MaterialAlternativoVO, MaterialAlternativoBean, MaterialAlternativoService, MaterialAlternativoDao>(MaterialAlternativoVO.class, MaterialAlternativoBean.class, MaterialAlternativoService.class, MaterialAlternativoDao.class));
    }
    
    /**
     * Looks up the Dao registered for the bean's table and returns a new instance. Only the
     * annotation on the bean's class is used; no bean values are read. A null bean fails with
     * NullPointerException at getClass. Example: a bean annotated "Exames" lowercases to "exames"
     * and yields a new ExameDao.
     */
    public static AbstractThreadDao criarDao(AbstractThreadBean bean)
                              throws ThreadDaoException
    {
        // Without the annotation there is no table name to look up, so the bean is rejected before
        // the map is touched.
        if (bean.getClass().isAnnotationPresent(DataBaseTable.class) == false)
            throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());

        // Lowercasing lets annotation values in any letter case match the lowercase keys.
        // toLowerCase with no argument uses the JVM default locale.
        String tabela = bean.getClass().getAnnotation(DataBaseTable.class).value().toLowerCase();

        // Starts as null so that every failure path (unknown table, null dao slot, reflection
        // exception) ends at the single check below.
        AbstractThreadDao dao = null;
        // Raw type: calling getDao on it returns the erasure of X, which is AbstractThreadDao, so
        // the assignment to dao needs no cast.
        AbstracoesEntidade aux = lista.get(tabela);
        // An unregistered table skips instantiation and leaves dao null, which becomes the
        // ThreadDaoException below.
        if (aux != null) {
            // Catches every exception from reflection, including any exception thrown by the Dao
            // constructor, so none escapes before the null check.
            try {
                // Returns a new Dao built with the class's no-argument constructor.
                dao = aux.getDao();
            } catch (Exception e) {
                // Reports the message and stack trace through ErrorLogger before the method goes
                // on to throw. The thrown ThreadDaoException is built from a message string alone
                // and does not carry this cause.
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                           "Não foi possível carregar dao.\n"
                                           + e.getMessage(),
                                           e.getStackTrace());
                // Also writes the trace to standard error, apart from whatever ErrorLogger does.
                e.printStackTrace();
            }
        }

        // The single exit for all failures. The message names the bean class rather than the
        // table, so an unknown key and a failed instantiation produce the same text.
        if (dao == null)
            throw new ThreadDaoException("DAO não definido para a classe: " +
                                         bean.getClass());

        // A new object on each call; the caller owns it, and this class keeps no reference to it.
        return dao;
    }
    
    /**
     * Works like criarDao but for the service layer, returning a new service for the bean's table.
     * For the "examehistorico" entry the service slot is null, so a bean of that table gets
     * ThreadDaoException here even though criarDao succeeds for it.
     */
    public static AbstractThreadService criarService(AbstractThreadBean bean)
                                       throws ThreadDaoException
    {
        // Same annotation precondition as criarDao; a bean class without DataBaseTable is rejected
        // before any lookup.
        if (bean.getClass().isAnnotationPresent(DataBaseTable.class) == false)
            throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());

        // Lowercased the same way as in criarDao, so the same bean resolves to the same entry in
        // both methods.
        String tabela = bean.getClass().getAnnotation(DataBaseTable.class).value().toLowerCase();

        // Null until a service is built; unknown keys, null slots and reflection errors all leave
        // it null.
        AbstractThreadService service = null;
        // Raw entry; getService returns the erasure AbstractThreadService, so no cast is needed.
        AbstracoesEntidade aux = lista.get(tabela);
        // An unregistered table skips instantiation and falls through to the exception below.
        if (aux != null) {
            // Catches reflection failures, including exceptions thrown inside the service
            // constructor.
            try {
                // Returns null only for entries whose service slot is null, which is
                // "examehistorico" in the static block.
                service = aux.getService();
            } catch (Exception e) {
                // Reports the reflection failure to the user; the ThreadDaoException thrown below
                // carries only the class name.
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                           "Não foi possível carregar service.\n"
                                           + e.getMessage(),
                                           e.getStackTrace());
                // Prints the trace to standard error as well.
                e.printStackTrace();
            }
        }

        // A single failure exit for an unknown table, a null service slot or a failed
        // instantiation.
        if (service == null)
            throw new ThreadDaoException("Service não definido para a classe: " +
                                         bean.getClass());

        // A new service instance that is not shared with any other caller through this factory.
        return service;
    }
    
    /**
     * Builds an empty bean for a table name given directly. Unlike criarDao and criarService, the
     * name is not lowercased, so "Exames" finds nothing and throws while "exames" returns a new
     * ExameBean. Reflection failures are reported and then end in the same plain Exception as an
     * unknown name.
     */
    public static AbstractThreadBean getBean(String tabela) throws Exception
    {
        // For a name that Funcoes.textoVazio treats as empty, the method returns null instead of
        // throwing, so callers must handle both null and an exception.
        if (Funcoes.textoVazio(tabela) == true)
            return null;

        // Stays null for unknown names, the null bean slot of "unidadesaude", and reflection
        // failures.
        AbstractThreadBean bean = null;
        // Exact-match lookup: letter case must already agree with the lowercase keys.
        AbstracoesEntidade aux = lista.get(tabela);
        // Unknown names skip instantiation and reach the exception below.
        if (aux != null) {
            // Catches any reflection failure, including exceptions thrown inside the bean
            // constructor.
            try {
                // Returns null for "unidadesaude", whose bean slot is null; otherwise returns a
                // new bean instance.
                bean = aux.getBean();
            } catch (Exception e) {
                // Reports the failure before throwing, since the Exception thrown below carries
                // only the table name.
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                           "Não foi possível carregar bean.\n"
                                           + e.getMessage(),
                                           e.getStackTrace());
                // Also prints the trace to standard error.
                e.printStackTrace();
            }
        }
        
        // A plain Exception rather than ThreadDaoException, so callers of getBean must catch the
        // broader type declared in the signature.
        if (bean == null)
            throw new Exception("BEAN não definido para a tabela " + tabela);

        // A new bean on each call, created by the no-argument constructor with no values set by
        // this method.
        return bean;
    }
}
