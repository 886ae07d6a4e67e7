package evtevex.laboratorio;

import evtevex.comum.PanelUsuario;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.dmed.JanelaDmed;
import evtevex.integracao.solus.RecepcaoSolus;
import evtevex.integracaooperadoras.sistemas.consultastatusautorizacao.ConsultaStatusAutorizacao;
import evtevex.laboratorio.cadastro.AcaoNaoConformidade;
import evtevex.laboratorio.cadastro.Ala;
import evtevex.laboratorio.cadastro.ApropriacaoAutomatica;
import evtevex.laboratorio.cadastro.Bairro;
import evtevex.laboratorio.cadastro.BanhoMaria;
import evtevex.laboratorio.cadastro.CadastroProdutos;
import evtevex.laboratorio.cadastro.CategoriaProduto;
import evtevex.laboratorio.cadastro.CelulaEstoque;
import evtevex.laboratorio.cadastro.CentroCusto;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.laboratorio.cadastro.Cidade;
import evtevex.laboratorio.cadastro.Coleta;
import evtevex.laboratorio.cadastro.Convenio;
import evtevex.laboratorio.cadastro.Destino;
import evtevex.laboratorio.cadastro.EmbalagemRecebida;
import evtevex.laboratorio.cadastro.Entidade;
import evtevex.laboratorio.cadastro.Especialidade;
import evtevex.laboratorio.cadastro.Especie;
import evtevex.laboratorio.cadastro.Estante;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.laboratorio.cadastro.Feriado;
import evtevex.laboratorio.cadastro.FichaTecnica;
import evtevex.laboratorio.cadastro.Filial;
import evtevex.laboratorio.cadastro.FormaPagamento;
import evtevex.laboratorio.cadastro.Geladeira;
import evtevex.laboratorio.cadastro.Grupo;
import evtevex.laboratorio.cadastro.Historico;
import evtevex.laboratorio.cadastro.IdentificadorLamina;
import evtevex.laboratorio.cadastro.Interface;
import evtevex.laboratorio.cadastro.LabExterno;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.cadastro.MaterialColeta;
import evtevex.laboratorio.cadastro.Medicamento;
import evtevex.laboratorio.cadastro.Medico;
import evtevex.laboratorio.cadastro.Metodologia;
import evtevex.laboratorio.cadastro.MotivoAlteracao;
import evtevex.laboratorio.cadastro.MotivoCancelamento;
import evtevex.laboratorio.cadastro.MotivoContato;
import evtevex.laboratorio.cadastro.MotivoRecoleta;
import evtevex.laboratorio.cadastro.Origem;
import evtevex.laboratorio.cadastro.OrigemNaoConformidade;
import evtevex.laboratorio.cadastro.Pais;
import evtevex.laboratorio.cadastro.PlanoConta;
import evtevex.laboratorio.cadastro.PrazoEntrega;
import evtevex.laboratorio.cadastro.Principios;
import evtevex.laboratorio.cadastro.Prioridade;
import evtevex.laboratorio.cadastro.ProcedenciaNaoConformidade;
import evtevex.laboratorio.cadastro.Recipiente;
import evtevex.laboratorio.cadastro.Rota;
import evtevex.laboratorio.cadastro.SalaAtendimento;
import evtevex.laboratorio.cadastro.Series;
import evtevex.laboratorio.cadastro.Servico;
import evtevex.laboratorio.cadastro.Setor;
import evtevex.laboratorio.cadastro.Situacao;
import evtevex.laboratorio.cadastro.TabelaPreco;
import evtevex.laboratorio.cadastro.Taxa;
import evtevex.laboratorio.cadastro.TermoConsentimento;
import evtevex.laboratorio.cadastro.TipoMaterial;
import evtevex.laboratorio.cadastro.TipoMaterialColeta;
import evtevex.laboratorio.cadastro.TipoNaoConformidade;
import evtevex.laboratorio.cadastro.UnidadeMedida;
import evtevex.laboratorio.cadastro.UnidadeSaude;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaFaturamento;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaRequisicao;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaSituacao;
import evtevex.laboratorio.cadastro.layout.Layout;
import evtevex.laboratorio.configuracao.ConsultaErroParada;
import evtevex.laboratorio.configuracao.Estacao;
import evtevex.laboratorio.configuracao.Estacoes;
import evtevex.laboratorio.configuracao.Geral;
import evtevex.laboratorio.configuracao.ImprimirLayoutExame;
import evtevex.laboratorio.configuracao.TipoUsuario;
import evtevex.laboratorio.configuracao.Usuario;
import evtevex.laboratorio.configuracao.log.AuditoriaLog;
import evtevex.laboratorio.configuracao.log.RequisicaoExcluida;
import evtevex.laboratorio.consultas.caixa.ConsultaCaixa;
import evtevex.laboratorio.consultas.estoque.HistoricoMaterial;
import evtevex.laboratorio.consultas.estoque.VerificacaoEstoque;
import evtevex.laboratorio.consultas.faturamento.ConsultaFaturaExames;
import evtevex.laboratorio.consultas.faturamento.ConsultaFaturamento;
import evtevex.laboratorio.consultas.faturamento.ConsultaNotaFiscalEntradaFornecedor;
import evtevex.laboratorio.consultas.faturamento.NotaFiscalCadastro;
import evtevex.laboratorio.consultas.faturamento.NotaFiscalConsulta;
import evtevex.laboratorio.consultas.graficos.AcumuladoColetaExame;
import evtevex.laboratorio.consultas.graficos.ExameRealizadoPorSetor;
import evtevex.laboratorio.consultas.graficos.ExamesPorMedico;
import evtevex.laboratorio.consultas.graficos.ExamesRealizadosAtraso;
import evtevex.laboratorio.consultas.graficos.ExamesRecoleta;
import evtevex.laboratorio.consultas.graficos.PacientesPorBairro;
import evtevex.laboratorio.consultas.graficos.PacientesPorCidade;
import evtevex.laboratorio.consultas.graficos.PacientesPorEmpresa;
import evtevex.laboratorio.consultas.graficos.PacientesPorIndicacao;
import evtevex.laboratorio.consultas.graficos.PercentualExameRealizado;
import evtevex.laboratorio.consultas.graficos.PesquisaFornecedor;
import evtevex.laboratorio.consultas.graficos.RelatorioQuantidadeExamePorRequisicao;
import evtevex.laboratorio.consultas.graficos.RequisicaoPorConvenio;
import evtevex.laboratorio.consultas.graficos.RequisicaoPorDia;
import evtevex.laboratorio.consultas.graficos.RequisicaoPorHora;
import evtevex.laboratorio.consultas.graficos.RequisicaoPorMedico;
import evtevex.laboratorio.consultas.graficos.TotalPorRecebido;
import evtevex.laboratorio.consultas.graficos.analiticos.GraficoColetaDetalhadaAnual;
import evtevex.laboratorio.consultas.graficos.analiticos.RequisicaoPorOrcamento;
import evtevex.laboratorio.consultas.recepcao.ConsultaRequisicoes;
import evtevex.laboratorio.consultas.recepcao.MonitorPromessa;
import evtevex.laboratorio.consultas.sms.ConsultaEnvioSms;
import evtevex.laboratorio.consultas.triagem.ConsultaMaterialEnviado;
import evtevex.laboratorio.consultas.triagem.PrevisaoRecebimentoMaterial;
import evtevex.laboratorio.consultas.triagem.Soroteca.ConsultaSoroteca;
import evtevex.laboratorio.estoque.almoxarifado.AberturaFechamentoLote;
import evtevex.laboratorio.estoque.almoxarifado.ConferenciaEntrada;
import evtevex.laboratorio.estoque.almoxarifado.ConferenciaEstoque;
import evtevex.laboratorio.estoque.almoxarifado.ConferenciaTransferencia;
import evtevex.laboratorio.estoque.almoxarifado.EstornoConferenciaEntrada;
import evtevex.laboratorio.estoque.almoxarifado.EstornoTransferenciaEstoque;
import evtevex.laboratorio.estoque.almoxarifado.EtiquetaEstoque;
import evtevex.laboratorio.estoque.almoxarifado.ManutencaoEstoque;
import evtevex.laboratorio.estoque.almoxarifado.MontagemKit;
import evtevex.laboratorio.estoque.almoxarifado.Patrimonios;
import evtevex.laboratorio.estoque.almoxarifado.RequisicaoMaterial;
import evtevex.laboratorio.estoque.almoxarifado.RequisicaoMaterialKits;
import evtevex.laboratorio.estoque.almoxarifado.TransferenciaEstoque;
import evtevex.laboratorio.estoque.cotacao.AbrirCotacao;
import evtevex.laboratorio.estoque.cotacao.FinalizarCotacao;
import evtevex.laboratorio.estoque.cotacao.IncluirPrecos;
import evtevex.laboratorio.estoque.cotacao.SolicitarCotacao;
import evtevex.laboratorio.estoque.pedido.AutorizacaoCompra;
import evtevex.laboratorio.estoque.pedido.AutorizacaoFinanceira;
import evtevex.laboratorio.estoque.pedido.CancelamentoNotaEntrada;
import evtevex.laboratorio.estoque.pedido.NotaFiscalEntrada;
import evtevex.laboratorio.estoque.pedido.PedidoCompra;
import evtevex.laboratorio.estoque.pedido.RelatorioComparativoPrecoEstoque;
import evtevex.laboratorio.exportacao.ConsultaIntegracaoOperadora;
import evtevex.laboratorio.exportacao.ConsultarIDSSaude;
import evtevex.laboratorio.exportacao.ExportacaoResultadoPdf;
import evtevex.laboratorio.exportacao.ExportacaoSoc;
import evtevex.laboratorio.exportacao.ExportacaoWeb;
import evtevex.laboratorio.exportacao.ExportarFaturamento;
import evtevex.laboratorio.exportacao.ExportarResultadoClinica;
import evtevex.laboratorio.exportacao.ExportarResultadoEvtevex;
import evtevex.laboratorio.exportacao.ExportarResultadoNefrodataACD;
import evtevex.laboratorio.exportacao.ExportarResultadoNephrosys;
import evtevex.laboratorio.exportacao.ExportarResultadoNephrosysV2;
import evtevex.laboratorio.exportacao.ExportarResultadoResuline;
import evtevex.laboratorio.exportacao.ExportarResultadoSLine;
import evtevex.laboratorio.exportacao.ExportarResultadoSaoLucas;
import evtevex.laboratorio.exportacao.ExportarResultadoSave;
import evtevex.laboratorio.exportacao.ExportarResultadoSisLabo;
import evtevex.laboratorio.exportacao.ExportarResultadoTexto;
import evtevex.laboratorio.exportacao.ImportarNephrosys;
import evtevex.laboratorio.exportacao.ImportarNephrosysV2;
import evtevex.laboratorio.exportacao.ImportarRequisicaoNefrodataAcd;
import evtevex.laboratorio.exportacao.RequisicaoWeb;
import evtevex.laboratorio.exportacao.SelecionarWeb;
import evtevex.laboratorio.exportacao.consultaIntegracaoHospital.ConsultaIntegracaoHospital;
import evtevex.laboratorio.exportacao.dialsist.ExportarResultadoDialSist;
import evtevex.laboratorio.exportacao.filial.exames.ExportacaoExames;
import evtevex.laboratorio.exportacao.filial.exames.ImportacaoExames;
import evtevex.laboratorio.exportacao.filial.remover.ExportacaoFiliais;
import evtevex.laboratorio.exportacao.integracao.ErroIntegracao;
import evtevex.laboratorio.exportacao.integracao.ExportarDados;
import evtevex.laboratorio.exportacao.integracao.ImportarDados;
import evtevex.laboratorio.exportacao.integracao.NovaBase;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.financeiro.contas.Agencia;
import evtevex.laboratorio.financeiro.contas.Banco;
import evtevex.laboratorio.financeiro.contas.Conta;
import evtevex.laboratorio.financeiro.contas.HistoricoPadrao;
import evtevex.laboratorio.financeiro.contrassenha.Contrassenha;
import evtevex.laboratorio.financeiro.faturamento.AuditoriaIPERGS;
import evtevex.laboratorio.financeiro.faturamento.Comissao;
import evtevex.laboratorio.financeiro.faturamento.ConferenciaFatura;
import evtevex.laboratorio.financeiro.faturamento.ConferenciaGuias;
import evtevex.laboratorio.financeiro.faturamento.EstornoCancelamentoNota;
import evtevex.laboratorio.financeiro.faturamento.EstornoCancelamentoNotaFiscalEmpresa;
import evtevex.laboratorio.financeiro.faturamento.EstornoCancelamentoNotaFiscalPessoaFisica;
import evtevex.laboratorio.financeiro.faturamento.EstornoFatura;
import evtevex.laboratorio.financeiro.faturamento.ExportarFaturas;
import evtevex.laboratorio.financeiro.faturamento.FaturaExames;
import evtevex.laboratorio.financeiro.faturamento.FaturaLote;
import evtevex.laboratorio.financeiro.faturamento.ImprimirNotaFiscal;
import evtevex.laboratorio.financeiro.faturamento.ImprimirNotaFiscalEmpresa;
import evtevex.laboratorio.financeiro.faturamento.ImprimirNotaFiscalPessoaFisica;
import evtevex.laboratorio.financeiro.faturamento.ReimprimirFatura;
import evtevex.laboratorio.financeiro.lancamentos.AgrupamentoReceberPagar;
import evtevex.laboratorio.financeiro.lancamentos.Baixa;
import evtevex.laboratorio.financeiro.lancamentos.Cancelamento;
import evtevex.laboratorio.financeiro.lancamentos.Conciliacao;
import evtevex.laboratorio.financeiro.lancamentos.EstornoBaixa;
import evtevex.laboratorio.financeiro.lancamentos.Lancamento;
import evtevex.laboratorio.financeiro.lancamentos.ParcelamentoReceberPagar;
import evtevex.laboratorio.financeiro.lancamentos.ProtestoTitulos;
import evtevex.laboratorio.financeiro.lancamentos.ReceberPagar;
import evtevex.laboratorio.financeiro.lancamentos.TransferenciaCaixa;
import evtevex.laboratorio.financeiro.lancamentos.TransferenciaConta;
import evtevex.laboratorio.financeiro.lancamentos.TransferenciaEntreFiliais;
import evtevex.laboratorio.financeiro.lancamentos.TransferenciaPagamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.InterfaceamentoLoader;
import evtevex.laboratorio.interfaceamento.configuracao.ConfigEquipamento;
import evtevex.laboratorio.interfaceamento.configuracao.ConfigLayout;
import evtevex.laboratorio.interfaceamento.configuracao.ConfigRack;
import evtevex.laboratorio.interfaceamento.liberacaoexame.LiberacaoExame;
import evtevex.laboratorio.qualidade.naoconformidade.AbrirNaoConformidade;
import evtevex.laboratorio.qualidade.naoconformidade.AnalisarAcao;
import evtevex.laboratorio.qualidade.naoconformidade.AnalisarNaoConformidade;
import evtevex.laboratorio.qualidade.naoconformidade.ConcluirNaoConformidade;
import evtevex.laboratorio.recepcao.Agendamento;
import evtevex.laboratorio.recepcao.ContrassenhaExames;
import evtevex.laboratorio.recepcao.EntregaResultado;
import evtevex.laboratorio.recepcao.EntregarResultadoLote;
import evtevex.laboratorio.recepcao.Orcamento;
import evtevex.laboratorio.recepcao.OrcamentoAprovado;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.laboratorio.recepcao.PreAgendamento;
import evtevex.laboratorio.recepcao.ReceberMaterial;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.recepcao.caixarecepcao.CaixaRecepcao;
import evtevex.laboratorio.recepcao.coletar.ColetarMaterial;
import evtevex.laboratorio.recepcao.coletar.ghosp.ColetarMaterialGHosp;
import evtevex.laboratorio.recepcao.coletar.salux.ColetarMaterialSalux;
import evtevex.laboratorio.relatorios.apoio.RelatorioComparativoPrecoConvenio;
import evtevex.laboratorio.relatorios.apoio.RelatorioComparativoPrecoTabela;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
import evtevex.laboratorio.relatorios.apoio.RelatorioExamesParaEnviar;
import evtevex.laboratorio.relatorios.apoio.RelatorioLotesEstornados;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.relatorios.apoio.RelatorioTabelaPreco;
import evtevex.laboratorio.relatorios.apoio.RelatorioTabelaPrecoConvenio;
import evtevex.laboratorio.relatorios.apoio.RelatorioTabelaPrecoExame;
import evtevex.laboratorio.relatorios.apoio.relatoriocomparativoprecolabapoio.RelatorioComparativoPrecoPorLabApoio;
import evtevex.laboratorio.relatorios.cadastros.RelatorioAcaoNaoConformidade;
import evtevex.laboratorio.relatorios.cadastros.RelatorioAgrupaFaturamento;
import evtevex.laboratorio.relatorios.cadastros.RelatorioAgrupaRequisicao;
import evtevex.laboratorio.relatorios.cadastros.RelatorioAgrupaSituacao;
import evtevex.laboratorio.relatorios.cadastros.RelatorioAlas;
import evtevex.laboratorio.relatorios.cadastros.RelatorioBairros;
import evtevex.laboratorio.relatorios.cadastros.RelatorioCID10;
import evtevex.laboratorio.relatorios.cadastros.RelatorioCidades;
import evtevex.laboratorio.relatorios.cadastros.RelatorioColetas;
import evtevex.laboratorio.relatorios.cadastros.RelatorioConvenios;
import evtevex.laboratorio.relatorios.cadastros.RelatorioConveniosPorRota;
import evtevex.laboratorio.relatorios.cadastros.RelatorioDestinos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioEntidades;
import evtevex.laboratorio.relatorios.cadastros.RelatorioEspecialidades;
import evtevex.laboratorio.relatorios.cadastros.RelatorioExames;
import evtevex.laboratorio.relatorios.cadastros.RelatorioExamesApoiados;
import evtevex.laboratorio.relatorios.cadastros.RelatorioExamesInterfaces;
import evtevex.laboratorio.relatorios.cadastros.RelatorioExamesOperadoraSaude;
import evtevex.laboratorio.relatorios.cadastros.RelatorioExamesRecipientes;
import evtevex.laboratorio.relatorios.cadastros.RelatorioFeriados;
import evtevex.laboratorio.relatorios.cadastros.RelatorioFichaTecnica;
import evtevex.laboratorio.relatorios.cadastros.RelatorioFiliais;
import evtevex.laboratorio.relatorios.cadastros.RelatorioGrupos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioHistoricos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioInterfaces;
import evtevex.laboratorio.relatorios.cadastros.RelatorioLabExternos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioMateriais;
import evtevex.laboratorio.relatorios.cadastros.RelatorioMateriaisColetados;
import evtevex.laboratorio.relatorios.cadastros.RelatorioMedicamentos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioMedicos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioMetodologias;
import evtevex.laboratorio.relatorios.cadastros.RelatorioModelos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioPatrimonio;
import evtevex.laboratorio.relatorios.cadastros.RelatorioPrazosEntrega;
import evtevex.laboratorio.relatorios.cadastros.RelatorioPrincipios;
import evtevex.laboratorio.relatorios.cadastros.RelatorioPrioridades;
import evtevex.laboratorio.relatorios.cadastros.RelatorioProcedenciaNaoConformidade;
import evtevex.laboratorio.relatorios.cadastros.RelatorioRecipientes;
import evtevex.laboratorio.relatorios.cadastros.RelatorioSetores;
import evtevex.laboratorio.relatorios.cadastros.RelatorioSituacoes;
import evtevex.laboratorio.relatorios.cadastros.RelatorioTabelaPrecos;
import evtevex.laboratorio.relatorios.cadastros.RelatorioTaxa;
import evtevex.laboratorio.relatorios.cadastros.RelatorioTipoMateriais;
import evtevex.laboratorio.relatorios.cadastros.RelatorioTipoMaterialColetado;
import evtevex.laboratorio.relatorios.cadastros.RelatorioUnidadeSaude;
import evtevex.laboratorio.relatorios.cadastros.RelatorioUnidadesMedida;
import evtevex.laboratorio.relatorios.cadastros.RelatorioUsuario;
import evtevex.laboratorio.relatorios.estoque.RelatorioLotesMaterial;
import evtevex.laboratorio.relatorios.estoque.RelatorioLotesMaterialDetalhado;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioAberturaLotesMaterial;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioComparativoMediaTransferenciaEstoque;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioEstoque;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioEstoqueManual;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioInventario;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioMediaAnualTransferenciaEstoque;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioMediaTransferencia;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioMovimentoEstoque;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioMovimentoEstoqueDetalhada;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioRequisicaoMaterial;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioSaldoEstoque;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioSaldoEstoqueCelula;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioTransferenciaEstoque;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioTransferenciaEstoqueMaterial;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.relatoriotransferenciaestoquesdetalhado.RelatorioTransferenciaEstoqueDetalhado;
import evtevex.laboratorio.relatorios.estoque.cotacao.RelatorioCotacao;
import evtevex.laboratorio.relatorios.estoque.cotacao.RelatorioEntradaMaterial;
import evtevex.laboratorio.relatorios.estoque.cotacao.RelatorioPlanilhaCotacao;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioAnalisePesquisaFornecedor;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioAutorizacaoCompra;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioAutorizacaoFinanceira;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioEntradaMaterialAnualDetalhado;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioEntradaMaterialFornecedor;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioEntradaMaterialPeriodo;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioMediaEntradaMaterialAnual;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioPedidoCompra;
import evtevex.laboratorio.relatorios.financeiro.RelatorioAgencias;
import evtevex.laboratorio.relatorios.financeiro.RelatorioBancos;
import evtevex.laboratorio.relatorios.financeiro.RelatorioCentroCusto;
import evtevex.laboratorio.relatorios.financeiro.RelatorioContas;
import evtevex.laboratorio.relatorios.financeiro.RelatorioContrassenha;
import evtevex.laboratorio.relatorios.financeiro.RelatorioFormaPagamento;
import evtevex.laboratorio.relatorios.financeiro.RelatorioHistoricosPadrao;
import evtevex.laboratorio.relatorios.financeiro.RelatorioMotivoCancelamento;
import evtevex.laboratorio.relatorios.financeiro.RelatorioNotaFiscal;
import evtevex.laboratorio.relatorios.financeiro.RelatorioOrigem;
import evtevex.laboratorio.relatorios.financeiro.RelatorioPlanos;
import evtevex.laboratorio.relatorios.financeiro.RelatorioSeries;
import evtevex.laboratorio.relatorios.financeiro.RelatorioServico;
import evtevex.laboratorio.relatorios.financeiro.caixa.RelatorioCaixa;
import evtevex.laboratorio.relatorios.financeiro.caixa.RelatorioCortesia;
import evtevex.laboratorio.relatorios.financeiro.caixa.RelatorioDevedores;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioBPA;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioComissao;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioComparativoRequisicoesFaturadas;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioConveniosFaturar;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioCotaFaturamento;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioEvolucaoFaturamento;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioEvolucaoFaturamentoMedico;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioExamesFaturados;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioExamesFaturadosDestino;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioFaturamentoAcumulado;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioPercentualExamesFaturados;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioRequisicoesConferenciaGuia;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioRequisicoesFaturadasConvenioDestino;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioRequisicoesFaturamento;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioSituacaoFatura;
import evtevex.laboratorio.relatorios.financeiro.faturamento.relatoriorequisicoesconferidas.RelatorioRequisicoesConferidas;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAcumuladoReceberPagarCentroCusto;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAcumuladoReceberPagarPlanoConta;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAutorizacaoDebito;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAvisoCobranca;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioBaixa;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioCheques;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioDetalhamentoImpostos;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioExtratoContaCorrente;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioFluxoCaixaDiario;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioFluxoCaixaDiarioPrevisto;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioFluxoCaixaMensal;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioFluxoCaixaMensalPrevisto;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioFluxoCaixaSemanal;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioFluxoCaixaSemanalPrevisto;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioLancamento;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioLancamentoCentroDetalhado;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioLancamentoPlanoDetalhado;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioLancamentosSemPlanoContas;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioPrevisaoSaldo;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioPrevistoRealizadoCentroCusto;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioPrevistoRealizadoPlanoConta;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioRecPagLanctoCentro;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioRecPagLanctoPlano;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioReceberPagar;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioReceberPagarApoio;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioReceberPagarBaixaAcumulado;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioReceberPagarOrigem;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioSaldoContas;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioSaldoReceberPagar;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoColetaExame;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoColetador;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoComparativoConvenio;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoComparativoFaturamento;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoConferente;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoConvenios;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoConveniosSigh;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoDestino;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoDigitador;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoGrupos;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoMedicos;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoPacientes;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoPorPaciente;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoUsuario;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAnaliticoColetas;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAnaliticoConvenios;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAnaliticoCotaConvenio;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAnaliticoCotaExameConvenio;
import evtevex.laboratorio.relatorios.gerencial.RelatorioComparativoPrecoLabExterno;
import evtevex.laboratorio.relatorios.gerencial.RelatorioComparativoPrecosDiferenciados;
import evtevex.laboratorio.relatorios.gerencial.RelatorioComparativoPrecosEntreConvenios;
import evtevex.laboratorio.relatorios.gerencial.RelatorioComparativoProducao;
import evtevex.laboratorio.relatorios.gerencial.RelatorioPercentualExames;
import evtevex.laboratorio.relatorios.gerencial.RelatorioPercentualExamesConvenio;
import evtevex.laboratorio.relatorios.gerencial.RelatorioRealizadosAnual;
import evtevex.laboratorio.relatorios.gerencial.RelatorioResumoProducaoAnual;
import evtevex.laboratorio.relatorios.gerencial.RelatorioResumoProducaoMensal;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioAgendamentoAcumuladoPorConvenio;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioExamesColetaMedico;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioExamesRealizadosAtraso;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioPacientesPorBairro;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioRequisicoesRecoleta;
import evtevex.laboratorio.relatorios.gerencial.recepcao.relatorioexamessolicitadossetorconvenio.RelatorioExamesSolicitadosSetorConvenio;
import evtevex.laboratorio.relatorios.gerencial.relatoriotempomedioatendimento.RelatorioTempoMedioAtendimento;
import evtevex.laboratorio.relatorios.log.RelatorioAuditoriaLog;
import evtevex.laboratorio.relatorios.log.RelatorioLoginsUsuario;
import evtevex.laboratorio.relatorios.qualidade.ImprimirNaoConformidade;
import evtevex.laboratorio.relatorios.qualidade.RelatorioNaoConformidade;
import evtevex.laboratorio.relatorios.qualidade.RelatorioNaoConformidadeSemAnalise;
import evtevex.laboratorio.relatorios.qualidade.RelatorioNaoConformidadeSemAnaliseResponsavel;
import evtevex.laboratorio.relatorios.recepcao.RelatorioAgendamento;
import evtevex.laboratorio.relatorios.recepcao.RelatorioExamesAgendados;
import evtevex.laboratorio.relatorios.recepcao.RelatorioLancamentosPorRequisicao;
import evtevex.laboratorio.relatorios.recepcao.RelatorioOrcamento;
import evtevex.laboratorio.relatorios.recepcao.RelatorioOrcamentoAprovado;
import evtevex.laboratorio.relatorios.recepcao.RelatorioPacientes;
import evtevex.laboratorio.relatorios.recepcao.RelatorioPacientesAtendidos;
import evtevex.laboratorio.relatorios.recepcao.RelatorioPacientesContatos;
import evtevex.laboratorio.relatorios.recepcao.RelatorioPromessas;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRealizados;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRegistroContatoPaciente;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRequisicaoMultiguia;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRequisicoes;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRequisicoesContrassenhas;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRequisicoesResumido;
import evtevex.laboratorio.relatorios.recepcao.RelatorioSemPedido;
import evtevex.laboratorio.relatorios.recepcao.relatorioPacienteExameRealizado.RelatorioPacienteExameRealizado;
import evtevex.laboratorio.relatorios.resultados.RelatorioResultadosRetificados;
import evtevex.laboratorio.relatorios.resultados.relatorionotificacaocompulsoria.RelatorioNotificacaoCompulsoria;
import evtevex.laboratorio.relatorios.resultados.relatoriorecepientesutilizados.RelatorioRecipientesUtilizados;
import evtevex.laboratorio.relatorios.triagem.filial.RelatorioLoteEnviadoFilial;
import evtevex.laboratorio.relatorios.triagem.soroteca.RelatorioBanhoMaria;
import evtevex.laboratorio.relatorios.triagem.soroteca.RelatorioSolicitarTubo;
import evtevex.laboratorio.relatorios.triagem.soroteca.RelatorioSoroteca;
import evtevex.laboratorio.relatorios.triagem.soroteca.RelatorioTemperaturas;
import evtevex.laboratorio.resultados.DigitacaoConferencia;
import evtevex.laboratorio.resultados.DigitacaoConferenciaLote;
import evtevex.laboratorio.resultados.DigitacaoDadosBrutos;
import evtevex.laboratorio.resultados.DigitacaoIncerteza;
import evtevex.laboratorio.resultados.EnviarEmailResultado;
import evtevex.laboratorio.resultados.FrmImpressaoColetaTriagem;
import evtevex.laboratorio.resultados.FrmImpressaoLote;
import evtevex.laboratorio.resultados.FrmImpressaoNotificacaoExame;
import evtevex.laboratorio.resultados.FrmImpressaoRequisicao;
import evtevex.laboratorio.resultados.LaudoImpressaoAutomatica;
import evtevex.laboratorio.resultados.MapaImpressaoAutomatica;
import evtevex.laboratorio.triagem.ConferenciaTubos;
import evtevex.laboratorio.triagem.IdentificarLamina;
import evtevex.laboratorio.triagem.Triagem;
import evtevex.laboratorio.triagem.apoio.ConferenciaDeLotes;
import evtevex.laboratorio.triagem.apoio.EnviarMaterial;
import evtevex.laboratorio.triagem.apoio.ReceberMaterialEnviado;
import evtevex.laboratorio.triagem.apoio.conferencialote.ConferenciaLote;
import evtevex.laboratorio.triagem.externo.CriaLoteExportacao;
import evtevex.laboratorio.triagem.externo.EstornoLoteExportacao;
import evtevex.laboratorio.triagem.externo.ImprimirEtiquetasRecoleta;
import evtevex.laboratorio.triagem.externo.ReenviarLoteExterno;
import evtevex.laboratorio.triagem.externo.ReimprimirRelatorioEtiqueta;
import evtevex.laboratorio.triagem.filial.CriarLoteFilial;
import evtevex.laboratorio.triagem.filial.ReceberLoteFilial;
import evtevex.laboratorio.triagem.soroteca.BanhoMariaTemperatura;
import evtevex.laboratorio.triagem.soroteca.DescarteEstante;
import evtevex.laboratorio.triagem.soroteca.GeladeiraTemperatura;
import evtevex.laboratorio.triagem.soroteca.RetiradaTubo;
import evtevex.laboratorio.triagem.soroteca.SolicitarTubo;
import evtevex.laboratorio.triagem.soroteca.Soroteca;
import evtevex.laboratorio.triagem.soroteca.TransferenciaEstantes;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.FabricaImportador;
import evtevex.laboratorio.util.parsers.FabricaImportadorResultado;
import evtevex.mensagens.AuditoriaMensagens;
import evtevex.mensagens.TelaMensagens;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import evtevex.util.menu.ItemMenu;
import evtevex.util.menu.LabExternoConstraints;
import evtevex.util.menu.MenuEvento;
import evtevex.util.menu.MenuListener;
import evtevex.util.sql.ConsoleSQL;
import java.util.Date;
import javax.swing.JPanel;

/**
 * Menu panel of the lab module. It turns a menu item's access code into the screen to open, and it
 * passes tool-button requests on to the user panel shown as its first child.
 */
public class MenuSistema extends JPanel implements MenuListener, TempoInativoListener {

	/**
	 * Container whose first child is expected to be a PanelUsuario, which adicionarTool relies on.
	 */
	private JPanel panel;

	/**
	 * Static handle used by executarMenu. While it is null, static menu calls do nothing.
	 */
	private static MenuSistema instancia = null;

	/**
	 * Passed to Paciente and Requisicao when they are built. Changing it affects only screens
	 * opened afterwards.
	 */
	private String tipoFilial = "C";

	// Maps a menu item's access code to the screen class and the instance to open.
	public Object[] getTela(ItemMenu item) {
		// The result is a two-element array: the class that identifies the screen, and the
		// instance to show. It is null when no branch matches or when the interface cannot be
		// loaded. Every branch except the interfaceamento one builds a new instance, so opening
		// the same item twice yields two separate objects.
		long codigo = item.getCodigoAcesso();
		// Codes are compared in this order, and the first equal one wins. A branch whose code
		// equals one tested earlier is never reached. Where a new branch goes in the chain
		// therefore matters whenever codes can coincide.
		if (codigo == Cidade.getModuloAcesso()) {
			return new Object[] { Cidade.class, new Cidade() };
		} else if (codigo == Bairro.getModuloAcesso()) {
			return new Object[] { Bairro.class, new Bairro() };
		} else if (codigo == Coleta.getModuloAcesso()) {
			return new Object[] { Coleta.class, new Coleta() };
		} else if (codigo == Destino.getModuloAcesso()) {
			return new Object[] { Destino.class, new Destino() };
		} else if (codigo == Ala.getModuloAcesso()) {
			return new Object[] { Ala.class, new Ala() };
		} else if (codigo == UnidadeSaude.getModuloAcesso()) {
			return new Object[] { UnidadeSaude.class, new UnidadeSaude() };
		} else if (codigo == Filial.getModuloAcesso()) {
			return new Object[] { Filial.class, new Filial() };
		} else if (codigo == Feriado.getModuloAcesso()) {
			return new Object[] { Feriado.class, new Feriado() };
		} else if (codigo == TipoMaterial.getModuloAcesso()) {
			return new Object[] { TipoMaterial.class, new TipoMaterial() };
		} else if (codigo == UnidadeMedida.getModuloAcesso()) {
			return new Object[] { UnidadeMedida.class,
					new UnidadeMedida() };
		} else if (codigo == Material.getModuloAcesso()) {
			return new Object[] { Material.class, new Material() };
		} else if (codigo == EmbalagemRecebida.getModuloAcesso()) {
			return new Object[] { EmbalagemRecebida.class,
					new EmbalagemRecebida() };
		} else if (codigo == CelulaEstoque.getModuloAcesso()) {
			return new Object[] { CelulaEstoque.class,
					new CelulaEstoque() };
		} else if (codigo == FichaTecnica.getModuloAcesso()) {
			return new Object[] { FichaTecnica.class,
					new FichaTecnica() };
		} else if (codigo == Especialidade.getModuloAcesso()) {
			return new Object[] { Especialidade.class,
					new Especialidade() };
		} else if (codigo == Medico.getModuloAcesso()) {
			return new Object[] { Medico.class, new Medico() };
		} else if (codigo == Prioridade.getModuloAcesso()) {
			return new Object[] { Prioridade.class,
					new Prioridade() };
		} else if (codigo == TabelaPreco.getModuloAcesso()) {
			return new Object[] { TabelaPreco.class,
					new TabelaPreco() };
		} else if (codigo == Rota.getModuloAcesso()) {
			return new Object[] { Rota.class, new Rota() };
		} else if (codigo == Convenio.getModuloAcesso()) {
			return new Object[] { Convenio.class, new Convenio() };
		} else if (codigo == Principios.getModuloAcesso()) {
			return new Object[] { Principios.class,
					new Principios() };
		} else if (codigo == Medicamento.getModuloAcesso()) {
			return new Object[] { Medicamento.class,
					new Medicamento() };
		} else if (codigo == Situacao.getModuloAcesso()) {
			return new Object[] { Situacao.class, new Situacao() };
		} else if (codigo == IdentificadorLamina.getModuloAcesso()) {
			return new Object[] { IdentificadorLamina.class,
					new IdentificadorLamina() };
		} else if (codigo == Setor.getModuloAcesso()) {
			return new Object[] { Setor.class, new Setor() };
		} else if (codigo == Metodologia.getModuloAcesso()) {
			return new Object[] { Metodologia.class,
					new Metodologia() };
		} else if (codigo == TipoMaterialColeta.getModuloAcesso()) {
			return new Object[] { TipoMaterialColeta.class,
					new TipoMaterialColeta() };
		} else if (codigo == MaterialColeta.getModuloAcesso()) {
			return new Object[] { MaterialColeta.class,
					new MaterialColeta() };
		} else if (codigo == Recipiente.getModuloAcesso()) {
			return new Object[] { Recipiente.class,
					new Recipiente() };
		} else if (codigo == Historico.getModuloAcesso()) {
			return new Object[] { Historico.class,
					new Historico() };
		} else if (codigo == Grupo.getModuloAcesso()) {
			return new Object[] { Grupo.class, new Grupo() };
		} else if (codigo == PrazoEntrega.getModuloAcesso()) {
			return new Object[] { PrazoEntrega.class,
					new PrazoEntrega() };
		} else if (codigo == Layout.getModuloAcesso()) {
			return new Object[] { Layout.class, new Layout() };
		} else if (codigo == Interface.getModuloAcesso()) {
			return new Object[] { Interface.class,
					new Interface() };
		} else if (codigo == Exame.getModuloAcesso()) {
			return new Object[] { Exame.class, new Exame() };
		} else if (codigo == AgrupaFaturamento.getModuloAcesso()) {
			return new Object[] { AgrupaFaturamento.class,
					new AgrupaFaturamento() };
		} else if (codigo == AgrupaRequisicao.getModuloAcesso()) {
			return new Object[] { AgrupaRequisicao.class,
					new AgrupaRequisicao() };
		} else if (codigo == AgrupaSituacao.getModuloAcesso()) {
			return new Object[] { AgrupaSituacao.class,
					new AgrupaSituacao() };
		} else if (codigo == LabExterno.getModuloAcesso()) {
			return new Object[] { LabExterno.class,
					new LabExterno() };
		} else if (codigo == Cid10.getModuloAcesso()) {
			return new Object[] { Cid10.class, new Cid10() };
		} else if (codigo == Orcamento.getModuloAcesso()) {
			return new Object[] { Orcamento.class,
					new Orcamento() };
		} else if (codigo == Paciente.getModuloAcesso()) {
			// Paciente receives tipoFilial when it is created. A later setTipoFilial does not
			// reach a screen that is already open, only those opened afterwards.
			return new Object[] { Paciente.class,
					new Paciente(this.tipoFilial) };
		} else if (codigo == Agendamento.getModuloAcesso()) {
			return new Object[] { Agendamento.class,
					new Agendamento() };
		} else if (codigo == PreAgendamento.getModuloAcesso()) {
			return new Object[] { PreAgendamento.class,
					new PreAgendamento() };
		} else if (codigo == Requisicao.getModuloAcesso()) {
			// Requisicao also takes tipoFilial at creation, with the same rule: only screens
			// opened after a change see the new value.
			return new Object[] { Requisicao.class,
					new Requisicao(this.tipoFilial) };
		} else if (codigo == ColetarMaterial.getModuloAcesso()) {
			return new Object[] { ColetarMaterial.class,
					new ColetarMaterial() };
		} else if (codigo == ColetarMaterialGHosp.getModuloAcesso()) {
			return new Object[] { ColetarMaterialGHosp.class,
					new ColetarMaterialGHosp() };
		} else if (codigo == ColetarMaterialSalux.getModuloAcesso()) {
			return new Object[] { ColetarMaterialSalux.class,
					new ColetarMaterialSalux() };
		} else if (codigo == ReceberMaterial.getModuloAcesso()) {
			return new Object[] { ReceberMaterial.class,
					new ReceberMaterial() };
		} else if (codigo == EntregaResultado.getModuloAcesso()) {
			return new Object[] { EntregaResultado.class,
					new EntregaResultado() };
		} else if (codigo == ContrassenhaExames.getModuloAcesso()) {
			return new Object[] { ContrassenhaExames.class,
					new ContrassenhaExames() };
		} else if (codigo == EntregarResultadoLote.getModuloAcesso()) {
			return new Object[] { EntregarResultadoLote.class,
					new EntregarResultadoLote() };
		} else if (codigo == CaixaRecepcao.getModuloAcesso()) {
			return new Object[] { CaixaRecepcao.class,
					new CaixaRecepcao() };
		} else if (codigo == DigitacaoConferencia
				.getModuloAcessoDigitacao()) {
			// Digitação and conferência share DigitacaoConferencia. The first argument is the only
			// difference: 0 under the digitação code, 1 under the conferência code. That pairing
			// must stay tied to the access getter it sits under.
			return new Object[] { DigitacaoConferencia.class,
					new DigitacaoConferencia(0, false, null, null,
							null) };
		} else if (codigo == DigitacaoConferencia
				.getModuloAcessoConferencia()) {
			return new Object[] { DigitacaoConferencia.class,
					new DigitacaoConferencia(1, false, null, null,
							null) };
		} else if (codigo == DigitacaoConferenciaLote
				.getModuloAcessoDigitacao()) {
			// DigitacaoConferenciaLote uses the same pairing: 0 for the digitação code, 1 for the
			// conferência code.
			return new Object[] {
					DigitacaoConferenciaLote.class,
					new DigitacaoConferenciaLote(0) };
		} else if (codigo == DigitacaoConferenciaLote
				.getModuloAcessoConferencia()) {
			return new Object[] {
					DigitacaoConferenciaLote.class,
					new DigitacaoConferenciaLote(1) };
		} else if (codigo == DigitacaoDadosBrutos.getModuloAcesso()) {
			return new Object[] { DigitacaoDadosBrutos.class,
					new DigitacaoDadosBrutos() };
		} else if (codigo == DigitacaoIncerteza.getModuloAcesso()) {
			return new Object[] { DigitacaoIncerteza.class,
					new DigitacaoIncerteza() };
		} else if (codigo == LaudoImpressaoAutomatica
				.getModuloAcesso()) {
			return new Object[] { LaudoImpressaoAutomatica.class,
					new LaudoImpressaoAutomatica() };
		} else if (codigo == MapaImpressaoAutomatica.getModuloAcesso()) {
			return new Object[] { MapaImpressaoAutomatica.class,
					new MapaImpressaoAutomatica() };
		} else if (codigo == FrmImpressaoLote.getModuloAcessoLaudo()) {
			// One FrmImpressaoLote class serves three entries. 0 goes with the laudo code, 1 with
			// the mapa code and 2 with the protocolo code. The constructor value must match the
			// getter above it.
			return new Object[] { FrmImpressaoLote.class,
					new FrmImpressaoLote(0) };
		} else if (codigo == FrmImpressaoLote.getModuloAcessoMapa()) {
			return new Object[] { FrmImpressaoLote.class,
					new FrmImpressaoLote(1) };
		} else if (codigo == FrmImpressaoLote.getModuloAcessoProtocolo()) {
			return new Object[] { FrmImpressaoLote.class,
					new FrmImpressaoLote(2) };
		} else if (codigo == FrmImpressaoRequisicao.getModuloAcessoLaudo()) {
			// FrmImpressaoRequisicao has only two entries: 0 with the laudo code and 1 with the
			// mapa code.
			return new Object[] { FrmImpressaoRequisicao.class,
					new FrmImpressaoRequisicao(0) };
		} else if (codigo == FrmImpressaoRequisicao.getModuloAcessoMapa()) {
			return new Object[] { FrmImpressaoRequisicao.class,
					new FrmImpressaoRequisicao(1) };
		} else if (codigo == EnviarEmailResultado.getModuloAcesso()) {
			return new Object[] { EnviarEmailResultado.class,
					new EnviarEmailResultado() };
		} else if (codigo == Geral.getModuloAcesso()) {
			return new Object[] { Geral.class, new Geral() };
		} else if (codigo == Estacao.getModuloAcesso()) {
			return new Object[] { Estacao.class, new Estacao() };
		} else if (codigo == Estacoes.getModuloAcesso()) {
			return new Object[] { Estacoes.class,
					new Estacoes() };
		} else if (codigo == TipoUsuario.getModuloAcesso()) {
			return new Object[] { TipoUsuario.class,
					new TipoUsuario() };
		} else if (codigo == Usuario.getModuloAcesso()) {
			return new Object[] { Usuario.class, new Usuario() };
		} else if (codigo == ConsoleSQL.getModuloAcesso()) {
			return new Object[] { ConsoleSQL.class,
					new ConsoleSQL() };
		} else if (codigo == RequisicaoExcluida.getModuloAcesso()) {
			return new Object[] {
					RequisicaoExcluida.class,
					new RequisicaoExcluida() };
		} else if (codigo == AuditoriaLog.getModuloAcesso()) {
			return new Object[] { AuditoriaLog.class,
					new AuditoriaLog() };
		} else if (codigo == ImprimirLayoutExame.getModuloAcesso()) {
			return new Object[] { ImprimirLayoutExame.class,
					new ImprimirLayoutExame() };
		} else if (codigo == ConsultaErroParada.getModuloAcesso()) {
			return new Object[] { ConsultaErroParada.class,
					new ConsultaErroParada() };
		} else if (codigo == Banco.getModuloAcesso()) {
			return new Object[] { Banco.class, new Banco() };
		} else if (codigo == Agencia.getModuloAcesso()) {
			return new Object[] { Agencia.class, new Agencia() };
		} else if (codigo == HistoricoPadrao.getModuloAcesso()) {
			return new Object[] { HistoricoPadrao.class,
					new HistoricoPadrao() };
		} else if (codigo == Conta.getModuloAcesso()) {
			return new Object[] { Conta.class, new Conta() };
		} else if (codigo == FaturaExames.getModuloAcesso()) {
			return new Object[] { FaturaExames.class,
					new FaturaExames() };
		} else if (codigo == FaturaLote.getModuloAcesso()) {
			return new Object[] { FaturaLote.class,
					new FaturaLote() };
		} else if (codigo == ConferenciaFatura.getModuloAcesso()) {
			return new Object[] { ConferenciaFatura.class,
					new ConferenciaFatura() };
		} else if (codigo == EstornoFatura.getModuloAcesso()) {
			return new Object[] { EstornoFatura.class,
					new EstornoFatura() };
		} else if (codigo == ReimprimirFatura.getModuloAcesso()) {
			return new Object[] { ReimprimirFatura.class,
					new ReimprimirFatura() };
		} else if (codigo == ConferenciaGuias.getModuloAcesso()) {
			return new Object[] { ConferenciaGuias.class,
					new ConferenciaGuias() };
		} else if (codigo == NotaFiscalSaida.getModuloAcesso()) {
			return new Object[] { NotaFiscalSaida.class,
					new NotaFiscalSaida() };
		} else if (codigo == EstornoCancelamentoNota
				.getModuloAcesso()) {
			return new Object[] {
					EstornoCancelamentoNota.class,
					new EstornoCancelamentoNota() };
		} else if (codigo == EstornoCancelamentoNotaFiscalPessoaFisica
				.getModuloAcesso()) {
			return new Object[] {
					EstornoCancelamentoNotaFiscalPessoaFisica.class,
					new EstornoCancelamentoNotaFiscalPessoaFisica() };
		} else if (codigo == EstornoCancelamentoNotaFiscalEmpresa
				.getModuloAcesso()) {
			return new Object[] {
					EstornoCancelamentoNotaFiscalEmpresa.class,
					new EstornoCancelamentoNotaFiscalEmpresa() };
		} else if (codigo == ImprimirNotaFiscal.getModuloAcesso()) {
			return new Object[] { ImprimirNotaFiscal.class,
					new ImprimirNotaFiscal() };
		} else if (codigo == ImprimirNotaFiscalPessoaFisica
				.getModuloAcesso()) {
			return new Object[] {
					ImprimirNotaFiscalPessoaFisica.class,
					new ImprimirNotaFiscalPessoaFisica() };
		} else if (codigo == AuditoriaIPERGS.getModuloAcesso()) {
			return new Object[] { AuditoriaIPERGS.class,
					new AuditoriaIPERGS() };
		} else if (codigo == Comissao.getModuloAcesso()) {
			return new Object[] { Comissao.class,
					new Comissao() };
		} else if (codigo == ExportarFaturas.getModuloAcesso()) {
			return new Object[] { ExportarFaturas.class,
					new ExportarFaturas() };
		} else if (codigo == ImprimirNotaFiscalEmpresa
				.getModuloAcesso()) {
			return new Object[] {
					ImprimirNotaFiscalEmpresa.class,
					new ImprimirNotaFiscalEmpresa() };
		} else if (codigo == Contrassenha.getModuloAcesso()) {
			// The no-argument access code opens the no-argument Contrassenha. The next branch
			// pairs getModuloAcesso(1) with Contrassenha(1).
			return new Object[] { Contrassenha.class,
					new Contrassenha() };
		} else if (codigo == Contrassenha
				.getModuloAcesso(1)) {
			return new Object[] {
					Contrassenha.class,
					new Contrassenha(1) };
		} else if (codigo == SolicitarCotacao.getModuloAcesso()) {
			return new Object[] { SolicitarCotacao.class,
					new SolicitarCotacao() };
		} else if (codigo == AbrirCotacao.getModuloAcesso()) {
			return new Object[] { AbrirCotacao.class,
					new AbrirCotacao() };
		} else if (codigo == IncluirPrecos.getModuloAcesso()) {
			return new Object[] { IncluirPrecos.class,
					new IncluirPrecos() };
		} else if (codigo == FinalizarCotacao.getModuloAcesso()) {
			return new Object[] { FinalizarCotacao.class,
					new FinalizarCotacao() };
		} else if (codigo == PedidoCompra.getModuloAcesso()) {
			return new Object[] { PedidoCompra.class,
					new PedidoCompra() };
		} else if (codigo == AutorizacaoCompra.getModuloAcesso()) {
			return new Object[] { AutorizacaoCompra.class,
					new AutorizacaoCompra() };
		} else if (codigo == NotaFiscalEntrada.getModuloAcesso()) {
			return new Object[] { NotaFiscalEntrada.class,
					new NotaFiscalEntrada() };
		} else if (codigo == AutorizacaoFinanceira.getModuloAcesso()) {
			return new Object[] { AutorizacaoFinanceira.class,
					new AutorizacaoFinanceira() };
		} else if (codigo == CancelamentoNotaEntrada.getModuloAcesso()) {
			return new Object[] { CancelamentoNotaEntrada.class,
					new CancelamentoNotaEntrada() };
		} else if (codigo == ConferenciaEntrada.getModuloAcesso()) {
			return new Object[] { ConferenciaEntrada.class,
					new ConferenciaEntrada() };
		} else if (codigo == ConferenciaEstoque.getModuloAcesso()) {
			return new Object[] { ConferenciaEstoque.class,
					new ConferenciaEstoque() };
		} else if (codigo == RequisicaoMaterial.getModuloAcesso()) {
			return new Object[] { RequisicaoMaterial.class,
					new RequisicaoMaterial() };
		} else if (codigo == RequisicaoMaterialKits.getModuloAcesso()) {
			return new Object[] {
					RequisicaoMaterialKits.class,
					new RequisicaoMaterialKits() };
		} else if (codigo == MontagemKit.getModuloAcesso()) {
			return new Object[] { MontagemKit.class,
					new MontagemKit() };
		} else if (codigo == ConferenciaTransferencia
				.getModuloAcesso()) {
			return new Object[] {
					ConferenciaTransferencia.class,
					new ConferenciaTransferencia() };
		} else if (codigo == Patrimonios.getModuloAcesso()) {
			return new Object[] { Patrimonios.class,
					new Patrimonios() };
		} else if (codigo == ManutencaoEstoque.getModuloAcesso()) {
			return new Object[] { ManutencaoEstoque.class,
					new ManutencaoEstoque() };
		} else if (codigo == TransferenciaEstoque.getModuloAcesso()) {
			return new Object[] { TransferenciaEstoque.class,
					new TransferenciaEstoque() };
		} else if (codigo == EstornoTransferenciaEstoque
				.getModuloAcesso()) {
			return new Object[] {
					EstornoTransferenciaEstoque.class,
					new EstornoTransferenciaEstoque() };
		} else if (codigo == EstornoConferenciaEntrada
				.getModuloAcesso()) {
			return new Object[] {
					EstornoConferenciaEntrada.class,
					new EstornoConferenciaEntrada() };
		} else if (codigo == AberturaFechamentoLote.getModuloAcesso()) {
			return new Object[] {
					AberturaFechamentoLote.class,
					new AberturaFechamentoLote() };
		} else if (codigo == TotalPorRecebido.getModuloAcesso()) {
			return new Object[] { TotalPorRecebido.class,
					new TotalPorRecebido() };
		} else if (codigo == RequisicaoPorConvenio.getModuloAcesso()) {
			return new Object[] {
					RequisicaoPorConvenio.class,
					new RequisicaoPorConvenio() };
		} else if (codigo == ExamesRealizadosAtraso.getModuloAcesso()) {
			return new Object[] {
					ExamesRealizadosAtraso.class,
					new ExamesRealizadosAtraso() };
		} else if (codigo == RequisicaoPorMedico.getModuloAcesso()) {
			return new Object[] {
					RequisicaoPorMedico.class,
					new RequisicaoPorMedico() };
		} else if (codigo == RequisicaoPorHora.getModuloAcesso()) {
			return new Object[] {
					RequisicaoPorHora.class,
					new RequisicaoPorHora() };
		} else if (codigo == RequisicaoPorDia.getModuloAcesso()) {
			return new Object[] {
					RequisicaoPorDia.class,
					new RequisicaoPorDia() };
		} else if (codigo == PacientesPorIndicacao.getModuloAcesso()) {
			return new Object[] {
					PacientesPorIndicacao.class,
					new PacientesPorIndicacao() };
		} else if (codigo == PacientesPorEmpresa.getModuloAcesso()) {
			return new Object[] {
					PacientesPorEmpresa.class,
					new PacientesPorEmpresa() };
		} else if (codigo == ExamesPorMedico.getModuloAcesso()) {
			return new Object[] { ExamesPorMedico.class,
					new ExamesPorMedico() };
		} else if (codigo == PercentualExameRealizado.getModuloAcesso(1)) {
			return new Object[] { PercentualExameRealizado.class,
					new PercentualExameRealizado(1) };
		} else if (codigo == ExameRealizadoPorSetor.getModuloAcesso()) {
			return new Object[] {
					ExameRealizadoPorSetor.class,
					new ExameRealizadoPorSetor() };
		} else if (codigo == PercentualExameRealizado.getModuloAcesso(2)) {
			return new Object[] { PercentualExameRealizado.class,
					new PercentualExameRealizado(2) };
		} else if (codigo == PacientesPorBairro.getModuloAcesso()) {
			return new Object[] { PacientesPorBairro.class,
					new PacientesPorBairro() };
		} else if (codigo == PacientesPorCidade.getModuloAcesso()) {
			return new Object[] { PacientesPorCidade.class,
					new PacientesPorCidade() };
		} else if (codigo == AcumuladoColetaExame.getModuloAcesso()) {
			return new Object[] {
					AcumuladoColetaExame.class,
					new AcumuladoColetaExame() };
		} else if (codigo == ExamesRecoleta.getModuloAcesso()) {
			return new Object[] { ExamesRecoleta.class,
					new ExamesRecoleta() };
		} else if (codigo == ExamesRealizadosAtraso.getModuloAcesso()) {
			return new Object[] {
					ExamesRealizadosAtraso.class,
					new ExamesRealizadosAtraso() };
		} else if (codigo == ConsultaFaturaExames.getModuloAcesso()) {
			return new Object[] {
					ConsultaFaturaExames.class,
					new ConsultaFaturaExames() };
		} else if (codigo == NotaFiscalCadastro.getModuloAcesso()) {
			return new Object[] { NotaFiscalCadastro.class,
					new NotaFiscalCadastro() };
		} else if (codigo == NotaFiscalConsulta.getModuloAcesso()) {
			return new Object[] { NotaFiscalConsulta.class,
					new NotaFiscalConsulta() };
		} else if (codigo == ConsultaNotaFiscalEntradaFornecedor
				.getModuloAcesso()) {
			return new Object[] {
					ConsultaNotaFiscalEntradaFornecedor.class,
					new ConsultaNotaFiscalEntradaFornecedor() };
		} else if (codigo == ConsultaFaturamento.getModuloAcesso()) {
			return new Object[] {
					ConsultaFaturamento.class,
					new ConsultaFaturamento() };
		} else if (codigo == ConsultaCaixa.getModuloAcesso()) {
			return new Object[] { ConsultaCaixa.class,
					new ConsultaCaixa() };
		} else if (codigo == VerificacaoEstoque.getModuloAcesso()) {
			return new Object[] { VerificacaoEstoque.class,
					new VerificacaoEstoque() };
		} else if (codigo == HistoricoMaterial.getModuloAcesso()) {
			return new Object[] { HistoricoMaterial.class,
					new HistoricoMaterial() };
		} else if (codigo == ConsultaRequisicoes.getModuloAcesso()) {
			return new Object[] {
					ConsultaRequisicoes.class,
					new ConsultaRequisicoes() };
		} else if (codigo == PrevisaoRecebimentoMaterial
				.getModuloAcesso()) {
			return new Object[] {
					PrevisaoRecebimentoMaterial.class,
					new PrevisaoRecebimentoMaterial() };
		} else if (codigo == ConsultaMaterialEnviado
				.getModuloAcesso()) {
			return new Object[] {
					ConsultaMaterialEnviado.class,
					new ConsultaMaterialEnviado() };
		} else if (codigo == ConsultaSoroteca.getModuloAcesso()) {
			return new Object[] { ConsultaSoroteca.class,
					new ConsultaSoroteca() };
		} else if (codigo == TransferenciaEstantes.getModuloAcesso()) {
			return new Object[] {
					TransferenciaEstantes.class,
					new TransferenciaEstantes() };
		} else if (codigo == DescarteEstante.getModuloAcesso()) {
			return new Object[] { DescarteEstante.class,
					new DescarteEstante() };
		} else if (codigo == SolicitarTubo.getModuloAcesso()) {
			return new Object[] { SolicitarTubo.class,
					new SolicitarTubo() };
		} else if (codigo == RetiradaTubo.getModuloAcesso()) {
			return new Object[] { RetiradaTubo.class,
					new RetiradaTubo() };
		} else if (codigo == MonitorPromessa.getModuloAcesso()) {
			return new Object[] { MonitorPromessa.class,
					new MonitorPromessa() };
		} else if (codigo == ExportacaoWeb.getModuloAcesso()) {
			return new Object[] { ExportacaoWeb.class,
					new ExportacaoWeb() };
		} else if (codigo == RequisicaoWeb.getModuloAcesso()) {
			return new Object[] { RequisicaoWeb.class,
					new RequisicaoWeb() };
		} else if (codigo == ExportacaoFiliais.getModuloAcesso()) {
			return new Object[] { ExportacaoFiliais.class,
					new ExportacaoFiliais() };
		} else if (codigo == ExportacaoExames.getModuloAcesso()) {
			return new Object[] { ExportacaoExames.class,
					new ExportacaoExames() };
		} else if (codigo == ImportacaoExames.getModuloAcesso()) {
			return new Object[] { ImportacaoExames.class,
					new ImportacaoExames() };
		} else if (codigo == SelecionarWeb.getModuloAcesso()) {
			return new Object[] { SelecionarWeb.class,
					new SelecionarWeb() };
		} else if (codigo == ExportarResultadoTexto.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoTexto.class,
					new ExportarResultadoTexto() };
		} else if (codigo == ExportacaoResultadoPdf.getModuloAcesso()) {
			return new Object[] {
					ExportacaoResultadoPdf.class,
					new ExportacaoResultadoPdf() };
		} else if (codigo == ExportarResultadoNefrodataACD
				.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoNefrodataACD.class,
					new ExportarResultadoNefrodataACD() };
		} else if (codigo == ImportarRequisicaoNefrodataAcd
				.getModuloAcesso()) {
			return new Object[] {
					ImportarRequisicaoNefrodataAcd.class,
					new ImportarRequisicaoNefrodataAcd() };
		} else if (codigo == ExportarResultadoNephrosys.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoNephrosys.class,
					new ExportarResultadoNephrosys() };
		} else if (codigo == ImportarNephrosys.getModuloAcesso()) {
			return new Object[] { ImportarNephrosys.class,
					new ImportarNephrosys() };
		} else if (codigo == ExportarResultadoNephrosysV2
				.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoNephrosysV2.class,
					new ExportarResultadoNephrosysV2() };
		} else if (codigo == ImportarNephrosysV2.getModuloAcesso()) {
			return new Object[] { ImportarNephrosysV2.class,
					new ImportarNephrosysV2() };
		} else if (codigo == ExportarResultadoClinica.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoClinica.class,
					new ExportarResultadoClinica() };
		} else if (codigo == ConsultarIDSSaude.getModuloAcesso()) {
			return new Object[] {
					ConsultarIDSSaude.class,
					new ConsultarIDSSaude() };
		} else if (codigo == ExportacaoSoc.getModuloAcesso()) {
			return new Object[] { ExportacaoSoc.class,
					new ExportacaoSoc() };
		} else if (codigo == NovaBase.getModuloAcesso()) {
			return new Object[] { NovaBase.class,
					new NovaBase() };
		} else if (codigo == ExportarDados.getModuloAcesso()) {
			return new Object[] { ExportarDados.class,
					new ExportarDados() };
		} else if (codigo == ImportarDados.getModuloAcesso()) {
			return new Object[] { ImportarDados.class,
					new ImportarDados() };
		} else if (codigo == ErroIntegracao.getModuloAcesso()) {
			return new Object[] { ErroIntegracao.class,
					new ErroIntegracao() };
		} else if (codigo == JanelaDmed.getModuloAcesso()) {
			return new Object[] { JanelaDmed.class,
					new JanelaDmed() };
		} else if (codigo == RecepcaoSolus.getModuloAcesso()) {
			return new Object[] { RecepcaoSolus.class,
					new RecepcaoSolus() };
		} else if (codigo == ExportarFaturamento.getModuloAcesso()) {
			return new Object[] {
					ExportarFaturamento.class,
					new ExportarFaturamento() };
		} else if (codigo == ExportarResultadoEvtevex.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoEvtevex.class,
					new ExportarResultadoEvtevex() };
		} else if (codigo == ConsultaIntegracaoOperadora.getModuloAcesso()) {
			return new Object[] {
					ConsultaIntegracaoOperadora.class,
					new ConsultaIntegracaoOperadora() };
		} else if (codigo == ConsultaIntegracaoHospital.getModuloAcesso()) {
			return new Object[] {
					ConsultaIntegracaoHospital.class,
					new ConsultaIntegracaoHospital() };
		} else if (item.getConstraint(LabExternoConstraints.class) != null
				&& codigo == FabricaImportador.getModuloAcesso(item
						.getConstraint(LabExternoConstraints.class)
						.getProtocolo())) {
			// The class slot holds the abstract base type, not the concrete importer the factory
			// returns. Only the instance reveals which lab it serves.
			return new Object[] {
					AbstractImportadorLabExterno.class,
					FabricaImportador
							.novoImportadorLabExterno(
									item.getConstraint(LabExternoConstraints.class)
											.getCodigo(),
									item.getConstraint(LabExternoConstraints.class)
											.getProtocolo()) };
		} else if (item.getConstraint(LabExternoConstraints.class) != null
				&& codigo == FabricaImportadorResultado
						.getModuloAcesso(item
								.getConstraint(LabExternoConstraints.class)
								.getProtocolo())) {
			return new Object[] {
					AbstractImportadorResultadoLabExterno.class,
					FabricaImportadorResultado
							.novoImportadorResultadoLabExterno(
									item.getConstraint(LabExternoConstraints.class)
											.getCodigo(),
									item.getConstraint(LabExternoConstraints.class)
											.getProtocolo()) };
		} else if (codigo == RelatorioCidades.getModuloAcesso()) {
			return new Object[] { RelatorioCidades.class,
					new RelatorioCidades() };
		} else if (codigo == RelatorioBairros.getModuloAcesso()) {
			return new Object[] { RelatorioBairros.class,
					new RelatorioBairros() };
		} else if (codigo == RelatorioColetas.getModuloAcesso()) {
			return new Object[] { RelatorioColetas.class,
					new RelatorioColetas() };
		} else if (codigo == RelatorioDestinos.getModuloAcesso()) {
			return new Object[] { RelatorioDestinos.class,
					new RelatorioDestinos() };
		} else if (codigo == RelatorioAlas.getModuloAcesso()) {
			return new Object[] { RelatorioAlas.class,
					new RelatorioAlas() };
		} else if (codigo == RelatorioUnidadeSaude.getModuloAcesso()) {
			return new Object[] {
					RelatorioUnidadeSaude.class,
					new RelatorioUnidadeSaude() };
		} else if (codigo == RelatorioFiliais.getModuloAcesso()) {
			return new Object[] { RelatorioFiliais.class,
					new RelatorioFiliais() };
		} else if (codigo == RelatorioFeriados.getModuloAcesso()) {
			return new Object[] { RelatorioFeriados.class,
					new RelatorioFeriados() };
		} else if (codigo == RelatorioTipoMateriais.getModuloAcesso()) {
			return new Object[] {
					RelatorioTipoMateriais.class,
					new RelatorioTipoMateriais() };
		} else if (codigo == RelatorioUnidadesMedida.getModuloAcesso()) {
			return new Object[] {
					RelatorioUnidadesMedida.class,
					new RelatorioUnidadesMedida() };
		} else if (codigo == RelatorioMateriais.getModuloAcesso()) {
			return new Object[] { RelatorioMateriais.class,
					new RelatorioMateriais() };
		} else if (codigo == RelatorioFichaTecnica.getModuloAcesso()) {
			return new Object[] {
					RelatorioFichaTecnica.class,
					new RelatorioFichaTecnica() };
		} else if (codigo == RelatorioPatrimonio.getModuloAcesso()) {
			return new Object[] { RelatorioPatrimonio.class,
					new RelatorioPatrimonio() };
		} else if (codigo == RelatorioEspecialidades.getModuloAcesso()) {
			return new Object[] {
					RelatorioEspecialidades.class,
					new RelatorioEspecialidades() };
		} else if (codigo == RelatorioMedicos
				.getModuloAcesso(RelatorioMedicos.TIPO_CADASTRO)) {
			return new Object[] {
					RelatorioMedicos.class,
					new RelatorioMedicos(
							RelatorioMedicos.TIPO_CADASTRO) };
		} else if (codigo == RelatorioPrioridades.getModuloAcesso()) {
			return new Object[] {
					RelatorioPrioridades.class,
					new RelatorioPrioridades() };
		} else if (codigo == RelatorioTabelaPrecos.getModuloAcesso()) {
			return new Object[] {
					RelatorioTabelaPrecos.class,
					new RelatorioTabelaPrecos() };
		} else if (codigo == RelatorioConferenciaEnviados
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioConferenciaEnviados.class,
					new RelatorioConferenciaEnviados() };
		} else if (codigo == RelatorioSituacaoLote.getModuloAcesso()) {
			return new Object[] {
					RelatorioSituacaoLote.class,
					new RelatorioSituacaoLote() };
		} else if (codigo == RelatorioExamesParaEnviar
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioExamesParaEnviar.class,
					new RelatorioExamesParaEnviar(1) };
		} else if (codigo == RelatorioExamesParaEnviar
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioExamesParaEnviar.class,
					new RelatorioExamesParaEnviar(2) };
		} else if (codigo == RelatorioLotesEstornados
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLotesEstornados.class,
					new RelatorioLotesEstornados() };
		} else if (codigo == RelatorioConvenios
				.getModuloAcesso(RelatorioConvenios.TIPO_CADASTRO)) {
			return new Object[] {
					RelatorioConvenios.class,
					new RelatorioConvenios(
							RelatorioConvenios.TIPO_CADASTRO) };
		} else if (codigo == RelatorioConveniosPorRota
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioConveniosPorRota.class,
					new RelatorioConveniosPorRota() };
		} else if (codigo == RelatorioPrincipios.getModuloAcesso()) {
			return new Object[] {
					RelatorioPrincipios.class,
					new RelatorioPrincipios() };
		} else if (codigo == RelatorioMedicamentos
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMedicamentos.class,
					new RelatorioMedicamentos() };
		} else if (codigo == RelatorioSituacoes.getModuloAcesso()) {
			return new Object[] {
					RelatorioSituacoes.class,
					new RelatorioSituacoes() };
		} else if (codigo == RelatorioSetores.getModuloAcesso()) {
			return new Object[] { RelatorioSetores.class,
					new RelatorioSetores() };
		} else if (codigo == RelatorioMetodologias.getModuloAcesso()) {
			return new Object[] {
					RelatorioMetodologias.class,
					new RelatorioMetodologias() };
		} else if (codigo == RelatorioTipoMaterialColetado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTipoMaterialColetado.class,
					new RelatorioTipoMaterialColetado() };
		} else if (codigo == RelatorioMateriaisColetados
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMateriaisColetados.class,
					new RelatorioMateriaisColetados() };
		} else if (codigo == RelatorioRecipientes
				.getModuloAcesso()) {
			return new Object[] { RelatorioRecipientes.class,
					new RelatorioRecipientes() };
		} else if (codigo == RelatorioHistoricos
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioHistoricos.class,
					new RelatorioHistoricos() };
		} else if (codigo == RelatorioGrupos.getModuloAcesso()) {
			return new Object[] { RelatorioGrupos.class,
					new RelatorioGrupos() };
		} else if (codigo == RelatorioPrazosEntrega
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPrazosEntrega.class,
					new RelatorioPrazosEntrega() };
		} else if (codigo == RelatorioModelos.getModuloAcesso()) {
			return new Object[] { RelatorioModelos.class,
					new RelatorioModelos() };
		} else if (codigo == RelatorioInterfaces.getModuloAcesso()) {
			return new Object[] {
					RelatorioInterfaces.class,
					new RelatorioInterfaces() };
		} else if (codigo == RelatorioExames.getModuloAcesso()) {
			return new Object[] { RelatorioExames.class,
					new RelatorioExames() };
		} else if (codigo == RelatorioExamesRecipientes
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExamesRecipientes.class,
					new RelatorioExamesRecipientes() };
		} else if (codigo == RelatorioExamesInterfaces
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExamesInterfaces.class,
					new RelatorioExamesInterfaces() };
		} else if (codigo == RelatorioExamesApoiados
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExamesApoiados.class,
					new RelatorioExamesApoiados() };
		} else if (codigo == RelatorioExamesOperadoraSaude
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExamesOperadoraSaude.class,
					new RelatorioExamesOperadoraSaude() };
		} else if (codigo == RelatorioAgrupaFaturamento
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAgrupaFaturamento.class,
					new RelatorioAgrupaFaturamento() };
		} else if (codigo == RelatorioAgrupaRequisicao
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAgrupaRequisicao.class,
					new RelatorioAgrupaRequisicao() };
		} else if (codigo == RelatorioAgrupaSituacao
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAgrupaSituacao.class,
					new RelatorioAgrupaSituacao() };
		} else if (codigo == RelatorioLabExternos.getModuloAcesso()) {
			return new Object[] { RelatorioLabExternos.class,
					new RelatorioLabExternos() };
		} else if (codigo == RelatorioCID10.getModuloAcesso()) {
			return new Object[] { RelatorioCID10.class,
					new RelatorioCID10() };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_EMPRESA)) {
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_EMPRESA) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_FORNECEDOR)) {
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_FORNECEDOR) };
		} else if (codigo == RelatorioProcedenciaNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioProcedenciaNaoConformidade.class,
					new RelatorioProcedenciaNaoConformidade() };
		} else if (codigo == RelatorioAcaoNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcaoNaoConformidade.class,
					new RelatorioAcaoNaoConformidade() };
		} else if (codigo == RelatorioTaxa.getModuloAcesso()) {
			return new Object[] { RelatorioTaxa.class,
					new RelatorioTaxa() };
		} else if (codigo == RelatorioUsuario.getModuloAcesso()) {
			return new Object[] { RelatorioUsuario.class,
					new RelatorioUsuario() };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_FUNCIONARIO)) {
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_FUNCIONARIO) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_COLETADOR)) {
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_COLETADOR) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_REPRESENTANTE)) {
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_REPRESENTANTE) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_FISCAL)) {
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_FISCAL) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_RESPONSAVEL)) {
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_RESPONSAVEL) };
		} else if (codigo == RelatorioPacientes
				.getModuloAcesso(RelatorioPacientes.TIPO_CADASTRO)) {
			return new Object[] {
					RelatorioPacientes.class,
					new RelatorioPacientes(
							RelatorioPacientes.TIPO_CADASTRO) };
		} else if (codigo == RelatorioPacienteExameRealizado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPacienteExameRealizado.class,
					new RelatorioPacienteExameRealizado() };
		} else if (codigo == RelatorioPacientesAtendidos
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPacientesAtendidos.class,
					new RelatorioPacientesAtendidos() };
		} else if (codigo == RelatorioRegistroContatoPaciente
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioRegistroContatoPaciente.class,
					new RelatorioRegistroContatoPaciente() };
		} else if (codigo == RelatorioCotacao.getModuloAcesso(0)) {
			return new Object[] { RelatorioCotacao.class,
					new RelatorioCotacao(0) };
		} else if (codigo == RelatorioPacientesContatos
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPacientesContatos.class,
					new RelatorioPacientesContatos() };
		} else if (codigo == RelatorioPlanilhaCotacao
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPlanilhaCotacao.class,
					new RelatorioPlanilhaCotacao() };
		} else if (codigo == RelatorioEntradaMaterial
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioEntradaMaterial.class,
					new RelatorioEntradaMaterial() };
		} else if (codigo == RelatorioAutorizacaoCompra
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAutorizacaoCompra.class,
					new RelatorioAutorizacaoCompra() };
		} else if (codigo == RelatorioAutorizacaoFinanceira
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAutorizacaoFinanceira.class,
					new RelatorioAutorizacaoFinanceira() };
		} else if (codigo == RelatorioRequisicaoMaterial
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioRequisicaoMaterial.class,
					new RelatorioRequisicaoMaterial(2) };
		} else if (codigo == RelatorioRequisicaoMaterial
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioRequisicaoMaterial.class,
					new RelatorioRequisicaoMaterial(1) };
		} else if (codigo == RelatorioEstoque.getModuloAcesso()) {
			return new Object[] { RelatorioEstoque.class,
					new RelatorioEstoque() };
		} else if (codigo == RelatorioTransferenciaEstoque
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTransferenciaEstoque.class,
					new RelatorioTransferenciaEstoque() };
		} else if (codigo == RelatorioTransferenciaEstoqueDetalhado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTransferenciaEstoqueDetalhado.class,
					new RelatorioTransferenciaEstoqueDetalhado() };
		} else if (codigo == RelatorioTransferenciaEstoqueMaterial
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTransferenciaEstoqueMaterial.class,
					new RelatorioTransferenciaEstoqueMaterial() };
		} else if (codigo == RelatorioTransferenciaEstoqueMaterial
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTransferenciaEstoqueMaterial.class,
					new RelatorioTransferenciaEstoqueMaterial() };
		} else if (codigo == RelatorioMediaTransferencia
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMediaTransferencia.class,
					new RelatorioMediaTransferencia() };
		} else if (codigo == RelatorioMediaAnualTransferenciaEstoque
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMediaAnualTransferenciaEstoque.class,
					new RelatorioMediaAnualTransferenciaEstoque() };
		} else if (codigo == RelatorioComparativoMediaTransferenciaEstoque
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoMediaTransferenciaEstoque.class,
					new RelatorioComparativoMediaTransferenciaEstoque() };
		} else if (codigo == RelatorioInventario.getModuloAcesso()) {
			return new Object[] {
					RelatorioInventario.class,
					new RelatorioInventario() };
		} else if (codigo == RelatorioEstoqueManual
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioEstoqueManual.class,
					new RelatorioEstoqueManual() };
		} else if (codigo == RelatorioMovimentoEstoque
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMovimentoEstoque.class,
					new RelatorioMovimentoEstoque() };
		} else if (codigo == RelatorioMovimentoEstoqueDetalhada
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMovimentoEstoqueDetalhada.class,
					new RelatorioMovimentoEstoqueDetalhada() };
		} else if (codigo == RelatorioLotesMaterial
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLotesMaterial.class,
					new RelatorioLotesMaterial() };
		} else if (codigo == RelatorioLotesMaterialDetalhado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLotesMaterialDetalhado.class,
					new RelatorioLotesMaterialDetalhado() };
		} else if (codigo == RelatorioAberturaLotesMaterial
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAberturaLotesMaterial.class,
					new RelatorioAberturaLotesMaterial() };
		} else if (codigo == RelatorioSaldoEstoque
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioSaldoEstoque.class,
					new RelatorioSaldoEstoque() };
		} else if (codigo == RelatorioSaldoEstoqueCelula
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioSaldoEstoqueCelula.class,
					new RelatorioSaldoEstoqueCelula() };
		} else if (codigo == RelatorioPedidoCompra.getModuloAcesso()) {
			return new Object[] {
					RelatorioPedidoCompra.class,
					new RelatorioPedidoCompra() };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(0, 0)) {
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(0, 0) };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(0, 2)) {
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(0, 2) };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(1, 0)) {
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(1, 0) };
		} else if (codigo == RelatorioEntradaMaterialFornecedor
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioEntradaMaterialFornecedor.class,
					new RelatorioEntradaMaterialFornecedor() };
		} else if (codigo == RelatorioEntradaMaterialPeriodo
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioEntradaMaterialPeriodo.class,
					new RelatorioEntradaMaterialPeriodo() };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(1) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(2) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(11)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(11) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(14)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(14) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(3)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(3) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(4)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(4) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(5)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(5) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(8)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(8) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(9)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(9) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(6)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(6) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(7)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(7) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(10)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(10) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(13)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(13) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(15)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(15) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(17)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(17) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(18)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(18) };
		} else if (codigo == RelatorioRequisicoesResumido
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioRequisicoesResumido.class,
					new RelatorioRequisicoesResumido(0) };
		} else if (codigo == RelatorioRequisicoesResumido
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioRequisicoesResumido.class,
					new RelatorioRequisicoesResumido(1) };
		} else if (codigo == RelatorioRequisicoesContrassenhas
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioRequisicoesContrassenhas.class,
					new RelatorioRequisicoesContrassenhas() };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(16)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(16) };
		} else if (codigo == RelatorioRequisicoesConferenciaGuia
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioRequisicoesConferenciaGuia.class,
					new RelatorioRequisicoesConferenciaGuia() };
		} else if (codigo == RelatorioSemPedido.getModuloAcesso()) {
			return new Object[] { RelatorioSemPedido.class,
					new RelatorioSemPedido() };
		} else if (codigo == RelatorioBancos.getModuloAcesso()) {
			return new Object[] { RelatorioBancos.class,
					new RelatorioBancos() };
		} else if (codigo == RelatorioSeries.getModuloAcesso()) {
			return new Object[] { RelatorioSeries.class,
					new RelatorioSeries() };
		} else if (codigo == RelatorioAgencias.getModuloAcesso()) {
			return new Object[] { RelatorioAgencias.class,
					new RelatorioAgencias() };
		} else if (codigo == RelatorioHistoricosPadrao
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioHistoricosPadrao.class,
					new RelatorioHistoricosPadrao() };
		} else if (codigo == RelatorioContas.getModuloAcesso()) {
			return new Object[] { RelatorioContas.class,
					new RelatorioContas() };
		} else if (codigo == RelatorioContrassenha.getModuloAcesso()) {
			return new Object[] {
					RelatorioContrassenha.class,
					new RelatorioContrassenha() };
		} else if (codigo == RelatorioFaturamentoAcumulado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioFaturamentoAcumulado.class,
					new RelatorioFaturamentoAcumulado() };
		} else if (codigo == RelatorioExamesFaturados.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioExamesFaturados.class,
					new RelatorioExamesFaturados(1) };
		} else if (codigo == RelatorioExamesFaturados.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioExamesFaturados.class,
					new RelatorioExamesFaturados(2) };
		} else if (codigo == RelatorioExamesFaturadosDestino
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExamesFaturadosDestino.class,
					new RelatorioExamesFaturadosDestino() };
		} else if (codigo == RelatorioRequisicoesFaturadasConvenioDestino
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioRequisicoesFaturadasConvenioDestino.class,
					new RelatorioRequisicoesFaturadasConvenioDestino() };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(0, 1)) {
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(0, 1) };
		} else if (codigo == RelatorioComissao.getModuloAcesso()) {
			return new Object[] { RelatorioComissao.class,
					new RelatorioComissao() };
		} else if (codigo == RelatorioRequisicoesConferidas
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioRequisicoesConferidas.class,
					new RelatorioRequisicoesConferidas() };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(1, 1)) {
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(1, 1) };
		} else if (codigo == RelatorioBPA.getModuloAcesso()) {
			return new Object[] { RelatorioBPA.class,
					new RelatorioBPA() };
		} else if (codigo == RelatorioEvolucaoFaturamento
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioEvolucaoFaturamento.class,
					new RelatorioEvolucaoFaturamento() };
		} else if (codigo == RelatorioEvolucaoFaturamentoMedico
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioEvolucaoFaturamentoMedico.class,
					new RelatorioEvolucaoFaturamentoMedico(0) };
		} else if (codigo == RelatorioRequisicoesFaturamento
				.getModuloAcesso(0, false)) {
			return new Object[] {
					RelatorioRequisicoesFaturamento.class,
					new RelatorioRequisicoesFaturamento(0) };
		} else if (codigo == RelatorioRequisicoesFaturamento
				.getModuloAcesso(1, false)) {
			return new Object[] {
					RelatorioRequisicoesFaturamento.class,
					new RelatorioRequisicoesFaturamento(1) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(1) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(2) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(5)) {
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(5) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(3)) {
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(3) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(4)) {
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(4) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(6)) {
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(6) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(7)) {
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(7) };
		} else if (codigo == RelatorioCotaFaturamento
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioCotaFaturamento.class,
					new RelatorioCotaFaturamento() };
		} else if (codigo == RelatorioComparativoRequisicoesFaturadas
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoRequisicoesFaturadas.class,
					new RelatorioComparativoRequisicoesFaturadas() };
		} else if (codigo == RelatorioConveniosFaturar
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioConveniosFaturar.class,
					new RelatorioConveniosFaturar() };
		} else if (codigo == RelatorioFormaPagamento
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioFormaPagamento.class,
					new RelatorioFormaPagamento() };
		} else if (codigo == RelatorioPlanos.getModuloAcesso()) {
			return new Object[] { RelatorioPlanos.class,
					new RelatorioPlanos() };
		} else if (codigo == RelatorioCentroCusto.getModuloAcesso()) {
			return new Object[] {
					RelatorioCentroCusto.class,
					new RelatorioCentroCusto() };
		} else if (codigo == RelatorioServico.getModuloAcesso()) {
			return new Object[] { RelatorioServico.class,
					new RelatorioServico() };
		} else if (codigo == RelatorioMotivoCancelamento
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMotivoCancelamento.class,
					new RelatorioMotivoCancelamento() };
		} else if (codigo == RelatorioOrigem.getModuloAcesso()) {
			return new Object[] { RelatorioOrigem.class,
					new RelatorioOrigem() };
		} else if (codigo == RelatorioCaixa.getModuloAcesso()) {
			return new Object[] { RelatorioCaixa.class,
					new RelatorioCaixa() };
		} else if (codigo == RelatorioDevedores.getModuloAcesso()) {
			return new Object[] { RelatorioDevedores.class,
					new RelatorioDevedores() };
		} else if (codigo == RelatorioCortesia.getModuloAcesso()) {
			return new Object[] { RelatorioCortesia.class,
					new RelatorioCortesia() };
		} else if (codigo == RelatorioSaldoContas.getModuloAcesso()) {
			return new Object[] { RelatorioSaldoContas.class,
					new RelatorioSaldoContas() };
		} else if (codigo == RelatorioExtratoContaCorrente
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExtratoContaCorrente.class,
					new RelatorioExtratoContaCorrente() };
		} else if (codigo == RelatorioLancamento.getModuloAcesso()) {
			return new Object[] { RelatorioLancamento.class,
					new RelatorioLancamento() };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(0) };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(1) };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(2) };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(3)) {
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(3) };
		} else if (codigo == RelatorioReceberPagarBaixaAcumulado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioReceberPagarBaixaAcumulado.class,
					new RelatorioReceberPagarBaixaAcumulado() };
		} else if (codigo == RelatorioDetalhamentoImpostos
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioDetalhamentoImpostos.class,
					new RelatorioDetalhamentoImpostos(0) };
		} else if (codigo == RelatorioAvisoCobranca.getModuloAcesso()) {
			return new Object[] {
					RelatorioAvisoCobranca.class,
					new RelatorioAvisoCobranca(true) };
		} else if (codigo == RelatorioCheques.getModuloAcesso()) {
			return new Object[] { RelatorioCheques.class,
					new RelatorioCheques() };
		} else if (codigo == RelatorioPrevisaoSaldo
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPrevisaoSaldo.class,
					new RelatorioPrevisaoSaldo() };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(0) };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(1) };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(2) };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(3)) {
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(3) };
		} else if (codigo == RelatorioReceberPagarApoio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioReceberPagarApoio.class,
					new RelatorioReceberPagarApoio() };
		} else if (codigo == RelatorioRecPagLanctoPlano
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioRecPagLanctoPlano.class,
					new RelatorioRecPagLanctoPlano(0) };
		} else if (codigo == RelatorioReceberPagarOrigem
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioReceberPagarOrigem.class,
					new RelatorioReceberPagarOrigem() };
		} else if (codigo == RelatorioRecPagLanctoCentro
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioRecPagLanctoCentro.class,
					new RelatorioRecPagLanctoCentro(0) };
		} else if (codigo == RelatorioAcumuladoReceberPagarPlanoConta
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioAcumuladoReceberPagarPlanoConta.class,
					new RelatorioAcumuladoReceberPagarPlanoConta(0) };
		} else if (codigo == RelatorioAcumuladoReceberPagarPlanoConta
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioAcumuladoReceberPagarPlanoConta.class,
					new RelatorioAcumuladoReceberPagarPlanoConta(1) };
		} else if (codigo == RelatorioRecPagLanctoPlano
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioRecPagLanctoPlano.class,
					new RelatorioRecPagLanctoPlano(1) };
		} else if (codigo == RelatorioRecPagLanctoCentro
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioRecPagLanctoCentro.class,
					new RelatorioRecPagLanctoCentro(1) };
		} else if (codigo == RelatorioAcumuladoReceberPagarCentroCusto
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioAcumuladoReceberPagarCentroCusto.class,
					new RelatorioAcumuladoReceberPagarCentroCusto(0) };
		} else if (codigo == RelatorioAcumuladoReceberPagarCentroCusto
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioAcumuladoReceberPagarCentroCusto.class,
					new RelatorioAcumuladoReceberPagarCentroCusto(1) };
		} else if (codigo == RelatorioFluxoCaixaSemanal
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioFluxoCaixaSemanal.class,
					new RelatorioFluxoCaixaSemanal(0) };
		} else if (codigo == RelatorioFluxoCaixaSemanal
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioFluxoCaixaSemanal.class,
					new RelatorioFluxoCaixaSemanal(1) };
		} else if (codigo == RelatorioFluxoCaixaDiario
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioFluxoCaixaDiario.class,
					new RelatorioFluxoCaixaDiario(0) };
		} else if (codigo == RelatorioFluxoCaixaDiario
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioFluxoCaixaDiario.class,
					new RelatorioFluxoCaixaDiario(1) };
		} else if (codigo == ApropriacaoAutomatica.getModuloAcesso()) {
			return new Object[] {
					ApropriacaoAutomatica.class,
					new ApropriacaoAutomatica() };
		} else if (codigo == RelatorioFluxoCaixaDiarioPrevisto
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioFluxoCaixaDiarioPrevisto.class,
					new RelatorioFluxoCaixaDiarioPrevisto(0) };
		} else if (codigo == RelatorioFluxoCaixaDiarioPrevisto
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioFluxoCaixaDiarioPrevisto.class,
					new RelatorioFluxoCaixaDiarioPrevisto(1) };
		} else if (codigo == RelatorioFluxoCaixaSemanalPrevisto
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioFluxoCaixaSemanalPrevisto.class,
					new RelatorioFluxoCaixaSemanalPrevisto(0) };
		} else if (codigo == RelatorioFluxoCaixaSemanalPrevisto
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioFluxoCaixaSemanalPrevisto.class,
					new RelatorioFluxoCaixaSemanalPrevisto(1) };
		} else if (codigo == RelatorioFluxoCaixaMensalPrevisto
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioFluxoCaixaMensalPrevisto.class,
					new RelatorioFluxoCaixaMensalPrevisto(0) };
		} else if (codigo == RelatorioFluxoCaixaMensalPrevisto
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioFluxoCaixaMensalPrevisto.class,
					new RelatorioFluxoCaixaMensalPrevisto(1) };
		} else if (codigo == RelatorioFluxoCaixaMensal
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioFluxoCaixaMensal.class,
					new RelatorioFluxoCaixaMensal(0) };
		} else if (codigo == RelatorioFluxoCaixaMensal
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioFluxoCaixaMensal.class,
					new RelatorioFluxoCaixaMensal(1) };
		} else if (codigo == RelatorioPrevistoRealizadoPlanoConta
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioPrevistoRealizadoPlanoConta.class,
					new RelatorioPrevistoRealizadoPlanoConta(0) };
		} else if (codigo == RelatorioPrevistoRealizadoPlanoConta
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioPrevistoRealizadoPlanoConta.class,
					new RelatorioPrevistoRealizadoPlanoConta(0) };
		} else if (codigo == RelatorioLancamentoPlanoDetalhado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLancamentoPlanoDetalhado.class,
					new RelatorioLancamentoPlanoDetalhado() };
		} else if (codigo == RelatorioLancamentosSemPlanoContas
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLancamentosSemPlanoContas.class,
					new RelatorioLancamentosSemPlanoContas() };
		} else if (codigo == RelatorioLancamentoCentroDetalhado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLancamentoCentroDetalhado.class,
					new RelatorioLancamentoCentroDetalhado() };
		} else if (codigo == RelatorioPrevistoRealizadoPlanoConta
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioPrevistoRealizadoPlanoConta.class,
					new RelatorioPrevistoRealizadoPlanoConta(1) };
		} else if (codigo == RelatorioPrevistoRealizadoCentroCusto
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioPrevistoRealizadoCentroCusto.class,
					new RelatorioPrevistoRealizadoCentroCusto(0) };
		} else if (codigo == RelatorioPrevistoRealizadoCentroCusto
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioPrevistoRealizadoCentroCusto.class,
					new RelatorioPrevistoRealizadoCentroCusto(1) };
		} else if (codigo == RelatorioSaldoReceberPagar
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioSaldoReceberPagar.class,
					new RelatorioSaldoReceberPagar() };
		} else if (codigo == RelatorioAutorizacaoDebito
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAutorizacaoDebito.class,
					new RelatorioAutorizacaoDebito() };
		} else if (codigo == RelatorioTabelaPreco.getModuloAcesso()) {
			return new Object[] { RelatorioTabelaPreco.class,
					new RelatorioTabelaPreco() };
		} else if (codigo == RelatorioTabelaPrecoConvenio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTabelaPrecoConvenio.class,
					new RelatorioTabelaPrecoConvenio() };
		} else if (codigo == RelatorioTabelaPrecoExame
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTabelaPrecoExame.class,
					new RelatorioTabelaPrecoExame() };
		} else if (codigo == RelatorioComparativoPrecoTabela
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoPrecoTabela.class,
					new RelatorioComparativoPrecoTabela() };
		} else if (codigo == RelatorioComparativoPrecoConvenio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoPrecoConvenio.class,
					new RelatorioComparativoPrecoConvenio() };
		} else if (codigo == RelatorioComparativoPrecoPorLabApoio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoPrecoPorLabApoio.class,
					new RelatorioComparativoPrecoPorLabApoio() };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(1, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(1, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(3, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(3, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(2, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(2, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(7, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(7, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(4, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(4, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(6, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(6, 0) };
		} else if (codigo == RelatorioExamesSolicitadosSetorConvenio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExamesSolicitadosSetorConvenio.class,
					new RelatorioExamesSolicitadosSetorConvenio() };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(5, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(5, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(8, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(8, 0) };
		} else if (codigo == RelatorioExamesRealizadosAtraso
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioExamesRealizadosAtraso.class,
					new RelatorioExamesRealizadosAtraso(1) };
		} else if (codigo == RelatorioExamesRealizadosAtraso
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioExamesRealizadosAtraso.class,
					new RelatorioExamesRealizadosAtraso(2) };
		} else if (codigo == RelatorioExamesRealizadosAtraso
				.getModuloAcesso(3)) {
			return new Object[] {
					RelatorioExamesRealizadosAtraso.class,
					new RelatorioExamesRealizadosAtraso(3) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(5)) {
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(5) };
		} else if (codigo == RelatorioResultadosRetificados
				.getModuloAcesso()) {
			return new Object[] { RelatorioResultadosRetificados.class,
					new RelatorioResultadosRetificados() };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(4)) {
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(4) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(1)) {
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(1) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(2)) {
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(2) };
		} else if (codigo == RelatorioRequisicoesService.getModuloAcesso(12)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(12) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(3)) {
			return new Object[] {
					RelatorioPromessas.class,
					new RelatorioPromessas(3) };
		} else if (codigo == RelatorioLancamentosPorRequisicao
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLancamentosPorRequisicao.class,
					new RelatorioLancamentosPorRequisicao() };
		} else if (codigo == RelatorioAgendamento
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioAgendamento.class,
					new RelatorioAgendamento(1) };
		} else if (codigo == RelatorioAgendamento
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioAgendamento.class,
					new RelatorioAgendamento(2) };
		} else if (codigo == RelatorioExamesAgendados
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioExamesAgendados.class,
					new RelatorioExamesAgendados() };
		} else if (codigo == RelatorioAgendamentoAcumuladoPorConvenio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAgendamentoAcumuladoPorConvenio.class,
					new RelatorioAgendamentoAcumuladoPorConvenio() };
		} else if (codigo == RelatorioAcumuladoConveniosSigh
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoConveniosSigh.class,
					new RelatorioAcumuladoConveniosSigh() };
		} else if (codigo == RelatorioSoroteca
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioSoroteca.class,
					new RelatorioSoroteca(0) };
		} else if (codigo == RelatorioSoroteca
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioSoroteca.class,
					new RelatorioSoroteca(1) };
		} else if (codigo == RelatorioTemperaturas
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTemperaturas.class,
					new RelatorioTemperaturas() };
		} else if (codigo == RelatorioBanhoMaria.getModuloAcesso()) {
			return new Object[] {
					RelatorioBanhoMaria.class,
					new RelatorioBanhoMaria() };
		} else if (codigo == RelatorioSolicitarTubo
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioSolicitarTubo.class,
					new RelatorioSolicitarTubo(true) };
		} else if (codigo == RelatorioSolicitarTubo
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioSolicitarTubo.class,
					new RelatorioSolicitarTubo(true) };
		} else if (codigo == RelatorioLoteEnviadoFilial
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioLoteEnviadoFilial.class,
					new RelatorioLoteEnviadoFilial() };
		} else if (codigo == RelatorioPercentualExames.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioPercentualExames.class,
					new RelatorioPercentualExames(1) };
		} else if (codigo == RelatorioPercentualExames.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioPercentualExames.class,
					new RelatorioPercentualExames(2) };
		} else if (codigo == RelatorioPercentualExamesConvenio
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioPercentualExamesConvenio.class,
					new RelatorioPercentualExamesConvenio(1) };
		} else if (codigo == RelatorioPercentualExamesConvenio
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioPercentualExamesConvenio.class,
					new RelatorioPercentualExamesConvenio(2) };
		} else if (codigo == RelatorioPercentualExamesFaturados
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPercentualExamesFaturados.class,
					new RelatorioPercentualExamesFaturados() };
		} else if (codigo == RelatorioPacientesPorBairro
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioPacientesPorBairro.class,
					new RelatorioPacientesPorBairro() };
		} else if (codigo == RelatorioExamesColetaMedico
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioExamesColetaMedico.class,
					new RelatorioExamesColetaMedico(2) };
		} else if (codigo == RelatorioExamesColetaMedico
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioExamesColetaMedico.class,
					new RelatorioExamesColetaMedico(1) };
		} else if (codigo == RelatorioRequisicoesRecoleta
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioRequisicoesRecoleta.class,
					new RelatorioRequisicoesRecoleta() };
		} else if (codigo == RelatorioComparativoPrecoEstoque
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoPrecoEstoque.class,
					new RelatorioComparativoPrecoEstoque() };
		} else if (codigo == RelatorioMediaEntradaMaterialAnual
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioMediaEntradaMaterialAnual.class,
					new RelatorioMediaEntradaMaterialAnual() };
		} else if (codigo == RelatorioEntradaMaterialAnualDetalhado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioEntradaMaterialAnualDetalhado.class,
					new RelatorioEntradaMaterialAnualDetalhado() };
		} else if (codigo == RelatorioAnalisePesquisaFornecedor
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAnalisePesquisaFornecedor.class,
					new RelatorioAnalisePesquisaFornecedor() };
		} else if (codigo == RelatorioAcumuladoConvenios
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoConvenios.class,
					new RelatorioAcumuladoConvenios() };
		} else if (codigo == RelatorioAcumuladoMedicos
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoMedicos.class,
					new RelatorioAcumuladoMedicos() };
		} else if (codigo == RelatorioAcumuladoPorPaciente
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoPorPaciente.class,
					new RelatorioAcumuladoPorPaciente() };
		} else if (codigo == RelatorioAcumuladoPacientes
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoPacientes.class,
					new RelatorioAcumuladoPacientes() };
		} else if (codigo == RelatorioAcumuladoColetaExame
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoColetaExame.class,
					new RelatorioAcumuladoColetaExame() };
		} else if (codigo == RelatorioAcumuladoDestino
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoDestino.class,
					new RelatorioAcumuladoDestino() };
		} else if (codigo == RelatorioAcumuladoGrupos
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoGrupos.class,
					new RelatorioAcumuladoGrupos() };
		} else if (codigo == RelatorioAcumuladoColetador
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioAcumuladoColetador.class,
					new RelatorioAcumuladoColetador(0) };
		} else if (codigo == RelatorioAcumuladoUsuario
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioAcumuladoUsuario.class,
					new RelatorioAcumuladoUsuario(0) };
		} else if (codigo == RelatorioAcumuladoUsuario
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioAcumuladoUsuario.class,
					new RelatorioAcumuladoUsuario(1) };
		} else if (codigo == RelatorioAcumuladoDigitador
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioAcumuladoDigitador.class,
					new RelatorioAcumuladoDigitador(0) };
		} else if (codigo == RelatorioAcumuladoConferente
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioAcumuladoConferente.class,
					new RelatorioAcumuladoConferente(0) };
		} else if (codigo == RelatorioAcumuladoComparativoConvenio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoComparativoConvenio.class,
					new RelatorioAcumuladoComparativoConvenio() };
		} else if (codigo == RelatorioAcumuladoComparativoFaturamento
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAcumuladoComparativoFaturamento.class,
					new RelatorioAcumuladoComparativoFaturamento() };
		} else if (codigo == RelatorioComparativoPrecosDiferenciados
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoPrecosDiferenciados.class,
					new RelatorioComparativoPrecosDiferenciados() };
		} else if (codigo == RelatorioComparativoPrecoLabExterno
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoPrecoLabExterno.class,
					new RelatorioComparativoPrecoLabExterno() };
		} else if (codigo == RelatorioComparativoPrecosEntreConvenios
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoPrecosEntreConvenios.class,
					new RelatorioComparativoPrecosEntreConvenios() };
		} else if (codigo == RelatorioComparativoProducao
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioComparativoProducao.class,
					new RelatorioComparativoProducao() };
		} else if (codigo == RelatorioResumoProducaoAnual
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioResumoProducaoAnual.class,
					new RelatorioResumoProducaoAnual() };
		} else if (codigo == RelatorioResumoProducaoMensal
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioResumoProducaoMensal.class,
					new RelatorioResumoProducaoMensal() };
		} else if (codigo == RelatorioAnaliticoConvenios
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAnaliticoConvenios.class,
					new RelatorioAnaliticoConvenios() };
		} else if (codigo == RelatorioAnaliticoCotaConvenio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAnaliticoCotaConvenio.class,
					new RelatorioAnaliticoCotaConvenio() };
		} else if (codigo == RelatorioAnaliticoCotaExameConvenio
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioAnaliticoCotaExameConvenio.class,
					new RelatorioAnaliticoCotaExameConvenio() };
		} else if (codigo == RelatorioAnaliticoColetas
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioAnaliticoColetas.class,
					new RelatorioAnaliticoColetas(1) };
		} else if (codigo == RelatorioAnaliticoColetas
				.getModuloAcesso(2)) {
			return new Object[] {
					RelatorioAnaliticoColetas.class,
					new RelatorioAnaliticoColetas(2) };
		} else if (codigo == RelatorioRealizadosAnual
				.getModuloAcesso(1)) {
			return new Object[] {
					RelatorioRealizadosAnual.class,
					new RelatorioRealizadosAnual(1) };
		} else if (codigo == RelatorioRealizadosAnual
				.getModuloAcesso(3)) {
			return new Object[] {
					RelatorioRealizadosAnual.class,
					new RelatorioRealizadosAnual(3) };
		} else if (codigo == RelatorioTempoMedioAtendimento
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioTempoMedioAtendimento.class,
					new RelatorioTempoMedioAtendimento() };
		} else if (codigo == RelatorioMedicos
				.getModuloAcesso(RelatorioMedicos.TIPO_MALADIRETA)) {
			return new Object[] {
					RelatorioMedicos.class,
					new RelatorioMedicos(
							RelatorioMedicos.TIPO_MALADIRETA) };
		} else if (codigo == RelatorioConvenios
				.getModuloAcesso(RelatorioConvenios.TIPO_MALADIRETA)) {
			return new Object[] {
					RelatorioConvenios.class,
					new RelatorioConvenios(
							RelatorioConvenios.TIPO_MALADIRETA) };
		} else if (codigo == RelatorioPacientes
				.getModuloAcesso(RelatorioPacientes.TIPO_MALADIRETA)) {
			return new Object[] {
					RelatorioPacientes.class,
					new RelatorioPacientes(
							RelatorioPacientes.TIPO_MALADIRETA) };
		} else if (codigo == Triagem.getModuloAcesso()) {
			return new Object[] { Triagem.class,
					new Triagem() };
		} else if (codigo == FrmImpressaoColetaTriagem
				.getModuloAcesso()) {
			return new Object[] {
					FrmImpressaoColetaTriagem.class,
					new FrmImpressaoColetaTriagem() };
		} else if (codigo == ConferenciaLote.getModuloAcesso()) {
			return new Object[] { ConferenciaLote.class,
					new ConferenciaLote() };
		} else if (codigo == ConferenciaDeLotes.getModuloAcesso()) {
			return new Object[] {
					ConferenciaDeLotes.class,
					new ConferenciaDeLotes() };
		} else if (codigo == EnviarMaterial.getModuloAcesso()) {
			return new Object[] { EnviarMaterial.class,
					new EnviarMaterial() };
		} else if (codigo == ReceberMaterialEnviado
				.getModuloAcesso()) {
			return new Object[] {
					ReceberMaterialEnviado.class,
					new ReceberMaterialEnviado() };
		} else if (codigo == CriaLoteExportacao.getModuloAcesso()) {
			return new Object[] {
					CriaLoteExportacao.class,
					new CriaLoteExportacao() };
		} else if (codigo == EstornoLoteExportacao.getModuloAcesso()) {
			return new Object[] {
					EstornoLoteExportacao.class,
					new EstornoLoteExportacao() };
		} else if (codigo == ReimprimirRelatorioEtiqueta
				.getModuloAcesso(1)) {
			return new Object[] {
					ReimprimirRelatorioEtiqueta.class,
					new ReimprimirRelatorioEtiqueta(1) };
		} else if (codigo == ReimprimirRelatorioEtiqueta
				.getModuloAcesso(2)) {
			return new Object[] {
					ReimprimirRelatorioEtiqueta.class,
					new ReimprimirRelatorioEtiqueta(2) };
		} else if (codigo == ReenviarLoteExterno.getModuloAcesso()) {
			return new Object[] {
					ReenviarLoteExterno.class,
					new ReenviarLoteExterno() };
		} else if (codigo == evtevex.laboratorio.triagem.ReceberMaterial.getModuloAcesso()) {
			return new Object[] { evtevex.laboratorio.triagem.ReceberMaterial.class,
					new evtevex.laboratorio.triagem.ReceberMaterial() };
		} else if (codigo == IdentificarLamina.getModuloAcesso()) {
			return new Object[] { IdentificarLamina.class,
					new IdentificarLamina() };
		} else if (codigo == ConferenciaTubos.getModuloAcesso()) {
			return new Object[] { ConferenciaTubos.class,
					new ConferenciaTubos() };
		} else if (codigo == CriarLoteFilial.getModuloAcesso()) {
			return new Object[] { CriarLoteFilial.class,
					new CriarLoteFilial() };
		} else if (codigo == ReceberLoteFilial.getModuloAcesso()) {
			return new Object[] {
					ReceberLoteFilial.class,
					new ReceberLoteFilial() };
		} else if (codigo == Pais.getModuloAcesso()) {
			return new Object[] { Pais.class, new Pais() };
		} else if (codigo == ConfigEquipamento.getModuloAcesso()) {
			return new Object[] {
					ConfigEquipamento.class,
					new ConfigEquipamento() };
		} else if (codigo == ConfigLayout.getModuloAcesso()) {
			return new Object[] { ConfigLayout.class,
					new ConfigLayout() };
		} else if (codigo == ConfigRack.getModuloAcesso()) {
			return new Object[] { ConfigRack.class,
					new ConfigRack() };
		} else if (codigo == AbstractInterfaceamento.getModuloAcesso()) {
			// This runs every time the item is selected, before the code decides whether to reuse
			// the running interface or load a new one. The icon is therefore set to null on both
			// paths, and also when loading fails.
			Laboratorio.setIconeInterfaceamento(null);
			// Variaveis.equip holds one shared frame. When it exists, it is shown again and
			// returned, and no second instance is built. Its state and log carry over between
			// selections.
			if (Variaveis.equip != null) {
				// The reused path logs "Voltou" and the freshly loaded path logs "Abriu". Both use
				// the current time, so the log tells a reopen from a first load.
				Variaveis.equip.escreverLog("Voltou", new Date());
				// setVisible brings back a frame that was hidden. revalidate and repaint then redo
				// its layout and drawing, because it was out of view and may be stale.
				Variaveis.equip.setVisible(true);
				Variaveis.equip.revalidate();
				Variaveis.equip.repaint();
				// The class slot here is AbstractInterfaceamento, while the freshly loaded path
				// returns FrmPadrao. Anything keyed on the class sees different values for the
				// same screen, depending on whether it was already open.
				return new Object[] {
						AbstractInterfaceamento.class,
						Variaveis.equip };
			} else {
				FrmPadrao equip = InterfaceamentoLoader.carregaInterfaceamentoConfigurado();
				// Null here means no interface could be loaded. The method then returns null,
				// which is the same answer as for an unknown code.
				if (equip != null) {
					Variaveis.equip.escreverLog("Abriu", new Date());
					return new Object[] { FrmPadrao.class, equip };
				} else {
					return null;
				}
			}
		} else if (codigo == LiberacaoExame.getModuloAcesso()) {
			return new Object[] { LiberacaoExame.class,
					new LiberacaoExame() };
		} else if (codigo == TelaMensagens.getModuloAcesso()) {
			return new Object[] {
					TelaMensagens.class,
					new TelaMensagens() };
		} else if (codigo == AuditoriaMensagens.getModuloAcesso()) {
			return new Object[] {
					AuditoriaMensagens.class,
					new AuditoriaMensagens() };
		} else if (codigo == Geladeira.getModuloAcesso()) {
			return new Object[] { Geladeira.class,
					new Geladeira() };
		} else if (codigo == Estante.getModuloAcesso()) {
			return new Object[] { Estante.class,
					new Estante() };
		} else if (codigo == BanhoMaria.getModuloAcesso()) {
			return new Object[] { BanhoMaria.class,
					new BanhoMaria() };
		} else if (codigo == GeladeiraTemperatura.getModuloAcesso()) {
			return new Object[] {
					GeladeiraTemperatura.class,
					new GeladeiraTemperatura() };
		} else if (codigo == BanhoMariaTemperatura.getModuloAcesso()) {
			return new Object[] {
					BanhoMariaTemperatura.class,
					new BanhoMariaTemperatura() };
		} else if (codigo == Soroteca.getModuloAcesso()) {
			return new Object[] { Soroteca.class,
					new Soroteca() };
		} else if (codigo == FormaPagamento.getModuloAcesso()) {
			return new Object[] { FormaPagamento.class,
					new FormaPagamento() };
		} else if (codigo == PlanoConta.getModuloAcesso()) {
			return new Object[] { PlanoConta.class,
					new PlanoConta() };
		} else if (codigo == Series.getModuloAcesso()) {
			return new Object[] { Series.class,
					new Series() };
		} else if (codigo == Especie.getModuloAcesso()) {
			return new Object[] { Especie.class,
					new Especie() };
		} else if (codigo == Entidade.getModuloAcesso(1)) {
			return new Object[] { Entidade.class,
					new Entidade(1) };
		} else if (codigo == Entidade.getModuloAcesso(7)) {
			return new Object[] { Entidade.class,
					new Entidade(7) };
		} else if (codigo == Entidade.getModuloAcesso(2)) {
			return new Object[] { Entidade.class,
					new Entidade(2) };
		} else if (codigo == Entidade.getModuloAcesso(3)) {
			return new Object[] { Entidade.class,
					new Entidade(3) };
		} else if (codigo == Entidade.getModuloAcesso(4)) {
			return new Object[] { Entidade.class,
					new Entidade(4) };
		} else if (codigo == Entidade.getModuloAcesso(5)) {
			return new Object[] { Entidade.class,
					new Entidade(5) };
		} else if (codigo == Entidade.getModuloAcesso(6)) {
			return new Object[] { Entidade.class,
					new Entidade(6) };
		} else if (codigo == Entidade.getModuloAcesso(7)) {
			return new Object[] { Entidade.class,
					new Entidade(7) };
		} else if (codigo == SalaAtendimento.getModuloAcesso()) {
			return new Object[] {
					SalaAtendimento.class,
					new SalaAtendimento() };
		} else if (codigo == MotivoAlteracao.getModuloAcesso()) {
			return new Object[] {
					MotivoAlteracao.class,
					new MotivoAlteracao() };
		} else if (codigo == MotivoContato.getModuloAcesso()) {
			return new Object[] { MotivoContato.class,
					new MotivoContato() };
		} else if (codigo == ProcedenciaNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					ProcedenciaNaoConformidade.class,
					new ProcedenciaNaoConformidade() };
		} else if (codigo == AcaoNaoConformidade.getModuloAcesso()) {
			return new Object[] {
					AcaoNaoConformidade.class,
					new AcaoNaoConformidade() };
		} else if (codigo == CentroCusto.getModuloAcesso()) {
			return new Object[] { CentroCusto.class,
					new CentroCusto() };
		} else if (codigo == MotivoCancelamento.getModuloAcesso()) {
			return new Object[] {
					MotivoCancelamento.class,
					new MotivoCancelamento() };
		} else if (codigo == Servico.getModuloAcesso()) {
			return new Object[] { Servico.class,
					new Servico() };
		} else if (codigo == Origem.getModuloAcesso()) {
			return new Object[] { Origem.class,
					new Origem() };
		} else if (codigo == Lancamento.getModuloAcesso()) {
			// When opened from the menu, Lancamento is always built with false.
			return new Object[] { Lancamento.class,
					new Lancamento(false) };
		} else if (codigo == Conciliacao.getModuloAcesso()) {
			return new Object[] {
					Conciliacao.class,
					new Conciliacao() };
		} else if (codigo == Cancelamento
				.getModuloAcesso(1)) {
			return new Object[] {
					Cancelamento.class,
					new Cancelamento(1) };
		} else if (codigo == Cancelamento
				.getModuloAcesso(2)) {
			return new Object[] {
					Cancelamento.class,
					new Cancelamento(2) };
		} else if (codigo == Cancelamento.getModuloAcesso(3)) {
			return new Object[] {
					Cancelamento.class,
					new Cancelamento(3) };
		} else if (codigo == TransferenciaConta
				.getModuloAcesso()) {
			return new Object[] {
					TransferenciaConta.class,
					new TransferenciaConta() };
		} else if (codigo == TransferenciaEntreFiliais
				.getModuloAcesso()) {
			return new Object[] {
					TransferenciaEntreFiliais.class,
					new TransferenciaEntreFiliais() };
		} else if (codigo == TransferenciaPagamento
				.getModuloAcesso()) {
			return new Object[] {
					TransferenciaPagamento.class,
					new TransferenciaPagamento() };
		} else if (codigo == TransferenciaCaixa.getModuloAcesso()) {
			return new Object[] {
					TransferenciaCaixa.class,
					new TransferenciaCaixa() };
		} else if (codigo == ConsultaStatusAutorizacao
				.getAcessoFaturamento()
				|| codigo == ConsultaStatusAutorizacao
						.getAcessoRecepcao()) {
			return new Object[] { ConsultaStatusAutorizacao.class,
					new ConsultaStatusAutorizacao() };
		} else if (codigo == ReceberPagar.getModuloAcesso()) {
			return new Object[] { ReceberPagar.class,
					new ReceberPagar() };
		} else if (codigo == Baixa.getModuloAcesso()) {
			return new Object[] { Baixa.class, new Baixa() };
		} else if (codigo == EstornoBaixa.getModuloAcesso()) {
			return new Object[] { EstornoBaixa.class,
					new EstornoBaixa() };
		} else if (codigo == ProtestoTitulos.getModuloAcesso()) {
			return new Object[] {
					ProtestoTitulos.class,
					new ProtestoTitulos() };
		} else if (codigo == AgrupamentoReceberPagar
				.getModuloAcesso()) {
			return new Object[] {
					AgrupamentoReceberPagar.class,
					new AgrupamentoReceberPagar() };
		} else if (codigo == ParcelamentoReceberPagar
				.getModuloAcesso()) {
			return new Object[] {
					ParcelamentoReceberPagar.class,
					new ParcelamentoReceberPagar() };
		} else if (codigo == AbrirNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					AbrirNaoConformidade.class,
					new AbrirNaoConformidade() };
		} else if (codigo == AnalisarNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					AnalisarNaoConformidade.class,
					new AnalisarNaoConformidade() };
		} else if (codigo == AnalisarAcao.getModuloAcesso()) {
			return new Object[] { AnalisarAcao.class,
					new AnalisarAcao() };
		} else if (codigo == ConcluirNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					ConcluirNaoConformidade.class,
					new ConcluirNaoConformidade() };
		} else if (codigo == RelatorioQuantidadeExamePorRequisicao
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioQuantidadeExamePorRequisicao.class,
					new RelatorioQuantidadeExamePorRequisicao() };
		} else if (codigo == ConsultaEnvioSms.getModuloAcesso(0)) {
			return new Object[] {
					ConsultaEnvioSms.class,
					new ConsultaEnvioSms(0) };
		} else if (codigo == ConsultaEnvioSms.getModuloAcesso(1)) {
			return new Object[] {
					ConsultaEnvioSms.class,
					new ConsultaEnvioSms(1) };
		} else if (codigo == PesquisaFornecedor.getModuloAcesso()) {
			return new Object[] {
					PesquisaFornecedor.class,
					new PesquisaFornecedor() };
		} else if (codigo == RequisicaoPorOrcamento
				.getModuloAcesso()) {
			return new Object[] {
					RequisicaoPorOrcamento.class,
					new RequisicaoPorOrcamento() };
		} else if (codigo == GraficoColetaDetalhadaAnual
				.getModuloAcesso()) {
			return new Object[] {
					GraficoColetaDetalhadaAnual.class,
					new GraficoColetaDetalhadaAnual() };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(9, 0)) {
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(9, 0) };
		} else if (codigo == Taxa.getModuloAcesso()) {
			return new Object[] { Taxa.class, new Taxa() };
		} else if (codigo == TermoConsentimento
				.getModuloAcesso()) {
			return new Object[] {
					TermoConsentimento.class,
					new TermoConsentimento() };
		} else if (codigo == CategoriaProduto.getModuloAcesso()) {
			return new Object[] {
					CategoriaProduto.class,
					new CategoriaProduto() };
		} else if (codigo == CadastroProdutos.getModuloAcesso()) {
			return new Object[] {
					CadastroProdutos.class,
					new CadastroProdutos() };
		} else if (codigo == RelatorioAuditoriaLog.getModuloAcesso()) {
			return new Object[] {
					RelatorioAuditoriaLog.class,
					new RelatorioAuditoriaLog() };
		} else if (codigo == RelatorioLoginsUsuario.getModuloAcesso()) {
			return new Object[] {
					RelatorioLoginsUsuario.class,
					new RelatorioLoginsUsuario() };
		} else if (codigo == ImprimirNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					ImprimirNaoConformidade.class,
					new ImprimirNaoConformidade() };
		} else if (codigo == RelatorioNaoConformidadeSemAnalise
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioNaoConformidadeSemAnalise.class,
					new RelatorioNaoConformidadeSemAnalise() };
		} else if (codigo == RelatorioNaoConformidadeSemAnaliseResponsavel
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioNaoConformidadeSemAnaliseResponsavel.class,
					new RelatorioNaoConformidadeSemAnaliseResponsavel() };
		} else if (codigo == RelatorioNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioNaoConformidade.class,
					new RelatorioNaoConformidade() };
		} else if (codigo == EtiquetaEstoque.getModuloAcesso()) {
			return new Object[] {
					EtiquetaEstoque.class,
					new EtiquetaEstoque() };
		} else if (codigo == RelatorioRequisicaoMultiguia
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioRequisicaoMultiguia.class,
					new RelatorioRequisicaoMultiguia() };
		} else if (codigo == OrigemNaoConformidade
				.getModuloAcesso()) {
			return new Object[] {
					OrigemNaoConformidade.class,
					new OrigemNaoConformidade() };
		} else if (codigo == OrcamentoAprovado.getModuloAcesso()) {
			return new Object[] {
					OrcamentoAprovado.class,
					new OrcamentoAprovado() };
		} else if (codigo == ExportarResultadoSaoLucas
				.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoSaoLucas.class,
					new ExportarResultadoSaoLucas() };
		} else if (codigo == ExportarResultadoSLine.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoSLine.class,
					new ExportarResultadoSLine() };
		} else if (codigo == ExportarResultadoResuline
				.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoResuline.class,
					new ExportarResultadoResuline() };
		} else if (codigo == ExportarResultadoSisLabo
				.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoSisLabo.class,
					new ExportarResultadoSisLabo() };
		} else if (codigo == ExportarResultadoDialSist
				.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoDialSist.class,
					new ExportarResultadoDialSist() };
		} else if (codigo == ExportarResultadoSave.getModuloAcesso()) {
			return new Object[] {
					ExportarResultadoSave.class,
					new ExportarResultadoSave() };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(19)) {
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(19) };
		} else if (codigo == RelatorioOrcamento.getModuloAcesso()) {
			return new Object[] { RelatorioOrcamento.class,
					new RelatorioOrcamento() };
		} else if (codigo == RelatorioOrcamentoAprovado
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioOrcamentoAprovado.class,
					new RelatorioOrcamentoAprovado() };
		} else if (codigo == MotivoRecoleta.getModuloAcesso()) {
			return new Object[] {
					MotivoRecoleta.class,
					new MotivoRecoleta() };
		} else if (codigo == RelatorioNotificacaoCompulsoria
				.getModuloAcesso()) {
			return new Object[] {
					RelatorioNotificacaoCompulsoria.class,
					new RelatorioNotificacaoCompulsoria() };
		} else if (codigo == FrmImpressaoNotificacaoExame
				.getModuloAcessoRecepcao()) {
			return new Object[] {
					FrmImpressaoNotificacaoExame.class,
					new FrmImpressaoNotificacaoExame() };
		} else if (codigo == FrmImpressaoNotificacaoExame
				.getModuloAcessoResultado()) {
			return new Object[] {
					FrmImpressaoNotificacaoExame.class,
					new FrmImpressaoNotificacaoExame() };
		} else if (codigo == ImprimirEtiquetasRecoleta
				.getModuloAcesso()) {
			return new Object[] {
					ImprimirEtiquetasRecoleta.class,
					new ImprimirEtiquetasRecoleta() };
		} else if (codigo == ImprimirEtiquetasRecoleta
				.getModuloAcesso()) {
			return new Object[] {
					ImprimirEtiquetasRecoleta.class,
					new ImprimirEtiquetasRecoleta() };
		} else if (codigo == RelatorioRecipientesUtilizados
				.getModuloAcesso(0)) {
			return new Object[] {
					RelatorioRecipientesUtilizados.class,
					new RelatorioRecipientesUtilizados() };
		} else if (codigo == TipoNaoConformidade.getModuloAcesso()) {
			return new Object[] {
					TipoNaoConformidade.class,
					new TipoNaoConformidade() };
		} else {
			// Every unmatched code ends here. This includes items whose external lab constraint
			// matched neither factory. Callers receive null and must check for it before indexing.
			return null;
		}
	}

	/**
	 * Wraps the given lines in one HTML block, so that Swing renders the text as HTML; Swing does
	 * this for text that starts with "<html>". The arguments are appended as given, so any markup
	 * in them is kept as markup.
	 */
	private String montarHTML(String... strs) {
		StringBuilder bui = new StringBuilder(
				"<html><body align=center>");
		// A "<br>" goes before every element except the first, so there is no leading break. For
		// example, ("A", "B") gives "<html><body align=center>A<br>B</body></html>". With no
		// arguments, only the wrapper is returned.
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				bui.append("<br>");
			}
			bui.append(strs[i]);
		}
		return bui.append("</body></html>").toString();
	}

	@Override
	public void adicionarTool(MenuEvento e) {
		// The event source must be an ItemMenu; any other source throws ClassCastException here.
		ItemMenu item = (ItemMenu) e.getSource();
		// getComponent(0) throws ArrayIndexOutOfBoundsException if the panel has no children. When
		// the first child is not a PanelUsuario, the request is dropped without any message.
		if (panel.getComponent(0) instanceof PanelUsuario) {
			PanelUsuario p = (PanelUsuario) panel.getComponent(0);
			p.adicionarToolButton(item);
			// revalidate and repaint make the new button appear at once, without waiting for
			// another layout pass.
			p.revalidate();
			p.repaint();
		}
	}

	/**
	 * Static entry point for opening a menu item from outside. It goes through the single instance
	 * and does nothing while none is set. desabilitarBotao is passed on unchanged.
	 */
	public static void executarMenu(ItemMenu item, boolean desabilitarBotao) {
		if (instancia != null) {
			// The event is built with the item as its source, the same shape adicionarTool expects
			// when it casts getSource to ItemMenu.
			instancia.acionouItem(new MenuEvento(item, 0),
					desabilitarBotao);
		}
	}

	public void setTipoFilial(String tipoFilial) {
		// The argument must not be null, because equals is called on it. The check only skips
		// assigning an equal value, so the result is the same as a plain assignment.
		if (!tipoFilial.equals(this.tipoFilial)) {
			this.tipoFilial = tipoFilial;
		}
	}
}
