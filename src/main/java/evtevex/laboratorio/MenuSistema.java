/*
 * Builds the laboratory system's main menu as a tree of ItemMenu entries, each tagged with an
 * access code, and turns a click on a leaf into a screen shown in a shared content panel. The
 * constructor fills the tree, hides the leaves the logged-in user may not use and the groups left
 * with no visible child, and registers this object as listener on every leaf and on the inactivity
 * timer. Only after that does it publish itself in the static instancia that the static lookups
 * read. A click goes through acionouItem, which handles exit, logout, password and branch change
 * itself and otherwise asks getTela to turn the item's access code into a class and a new screen
 * instance. The content panel's container listener re-enables menu items and brings back the user
 * panel when a screen is removed, so opening and closing screens depends on that listener as much
 * as on acionouItem.
 */
package evtevex.laboratorio;

import evtevex.comum.Acesso;
import evtevex.comum.AlterarSenha;
import evtevex.comum.PanelUsuario;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Senha;
import evtevex.comum.Variaveis;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.menu.ItemMenu;
import evtevex.util.menu.LabExternoConstraints;
import evtevex.util.menu.Menu;
import evtevex.util.menu.MenuEvento;
import evtevex.util.menu.MenuListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import evtevex.comum.Conexao;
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
import evtevex.laboratorio.interfaceamento.configuracao.ConfigEquipamento;
import evtevex.laboratorio.interfaceamento.configuracao.ConfigLayout;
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
import evtevex.laboratorio.util.parsers.FabricaImportador;
import evtevex.laboratorio.util.parsers.FabricaImportadorResultado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.mensagens.AuditoriaMensagens;
import evtevex.mensagens.TelaMensagens;
import evtevex.service.menusistema.MenuSistemaService;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import evtevex.util.ArraysUtil;
import evtevex.util.sql.ConsoleSQL;
import java.awt.Component;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.interfaceamento.InterfaceamentoLoader;
import evtevex.laboratorio.interfaceamento.configuracao.ConfigRack;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRequisicoes;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import java.util.Date;

/**
 * Main menu panel of the laboratory system: menu item lookups and the handling
 * of menu actions such as logout, changing branch and opening screens.
 */
public class MenuSistema extends JPanel implements MenuListener,TempoInativoListener {

  /**
   * Root of the menu tree, drawn over the "principal.jpg" background. The constructor places it in
   * the centre of this panel and carregarItensDeMenu fills it. Every lookup and every visibility
   * pass starts from menu.getItens().
   */
  private Menu menu = new Menu(ImagemUtils.carregaImagemEvtevex("principal.jpg"));
  /**
   * Content area where the user panel and the chosen screen are shown. The constructor sets it,
   * setPanel can swap it, and most methods test it for null before use. Every add call passes
   * BorderLayout.CENTER, so the panel is expected to use a BorderLayout.
   */
  private JPanel panel;  
  /**
   * These action items are compared by identity in acionouItem and validarAcessos. They must keep
   * pointing at the exact ItemMenu objects created at the end of carregarItensDeMenu, or exit,
   * logout, password and branch change would fall through to getTela.
   */
  private ItemMenu sair;
  private ItemMenu logout;
  private ItemMenu mudarFilial;
  private ItemMenu mudarSenha;
  private ItemMenu pacientes;
  /**
   * Non-null from the moment adicionaPanelUsuario queues its Runnable until that Runnable has run
   * on the event thread. The container listener reads it as a pending flag. Example: removeAll
   * dropping three screens fires three removals, but only the first queues a user panel, because
   * the other two find this field already set.
   */
  Runnable adicionaPanelUsuario = null;
  
  /**
   * Last menu built, published at the end of the constructor. The static getItemMenu overloads
   * return null and executarMenu does nothing while it is still null.
   */
  private static MenuSistema instancia = null;
  /**
   * Branch type passed to the Paciente and Requisicao screens that getTela builds. It starts as
   * "C" and is replaced through setTipoFilial when the user changes branch.
   */
  private String tipoFilial = "C";

 
  /**
   * Wires the content panel first, then builds, filters and wires the menu tree. The order
   * matters: validarAcessos and especificarOuvinte walk items that carregarItensDeMenu must
   * already have added, and instancia is set last.
   */
  public MenuSistema(JPanel panel) {
		
    this.panel = panel;
    
    // Listener on the content panel. It fires once for every child removed, including each child
    // dropped by removeAll in acionouItem, in logout and in a branch change.
    panel.addContainerListener(new ContainerAdapter() {
      public void componentRemoved(ContainerEvent e) {
        // Undoes desabilitarIrmaos and setHabilitado(false) from acionouItem, so once a screen
        // leaves the panel its menu entry and the entry's siblings can be clicked again.
        menu.habilitarItens();
        // Queues the user panel back only when no add is already pending, the removed child is a
        // screen rather than the PanelUsuario itself, and a panel is set. Removing the user panel,
        // as logout and branch change do through removeAll, therefore queues nothing here; those
        // paths re-add it through adicionaPanelUsuario or through deslogar's empty-panel check.
        if( adicionaPanelUsuario == null &&  !(e.getChild() instanceof PanelUsuario) && MenuSistema.this.panel!=null )
          adicionaPanelUsuario();
      }
    });
    
  	
    // Lays out this panel with the menu in the centre, a one-pixel empty border, a plain Arial
    // size-10 font on the menu and white backgrounds on both.
    this.setLayout(new BorderLayout());
    this.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
    this.add(menu,BorderLayout.CENTER);
    menu.setFont(new Font("Arial", Font.PLAIN, 10));
    this.setBackground(Color.white);
    menu.setBackground(Color.white);    
    
    // Builds the whole tree, including the Lab. Apoio import entries read from the database for
    // the current default branch.
    carregarItensDeMenu();
    // Must follow carregarItensDeMenu: it sets each item's visibility from the logged-in user's
    // access rights and then from the branch type.
    validarAcessos();
    // Registers this object as MenuListener on leaves only. An item added to the tree after this
    // call would get no listener and its clicks would not reach acionouItem.
    especificarOuvinte(menu.getItens());
    // Makes tempoExpirou reachable, which either closes the application or returns to the login
    // prompt when the idle limit passes.
    ControlaTempoInativo.addTempoInativoListener(this);

    // Published only after the tree is complete and filtered, so the static lookups do not see
    // this menu before its items exist.
    instancia = this;
    
    this.setName("MenuSistema");

  }
  
  
  /**
   * Depth-first search of the whole tree for the first item whose access code equals codigoAcesso.
   * It returns null when no menu has been built yet or nothing matches. Several items share a
   * code, for example the Automática, Lote and Requisição print entries under both Recepção and
   * Resultados, and the copy reached first in menu order is the one returned.
   */
  public static ItemMenu getItemMenu(long codigoAcesso) {
    
    if( instancia == null )
      return null;
    
    return getItemMenu(instancia.menu.getItens(),codigoAcesso);
    
  }

  
  
  /**
   * Lookup for the Lab. Apoio import entries, which share one access code for every lab using the
   * same protocol. A null or blank protocolo falls back to the plain code search; otherwise both
   * the protocol code and the lab code must match the item's LabExternoConstraints.
   */
  public static ItemMenu getItemMenu(long codigoAcesso,String protocolo,String codigo) {
    
    if( instancia == null )
      return null;

    if( protocolo==null || Funcoes.textoVazio(protocolo) )
      return getItemMenu(codigoAcesso);
        
    return getItemMenu(instancia.menu.getItens(),codigoAcesso,protocolo,codigo);
    
  }
  
  
  /**
   * Pre-order walk: each item is tested before its children, and the loop condition stops the scan
   * as soon as item is non-null. Example: searching 101900100 returns the Exames group under
   * Cadastros, not its Medicamentos subgroup with the same code, because the parent is tested
   * first. A matching item is returned without looking into its children, and an empty array
   * returns null.
   */
  private static ItemMenu getItemMenu(ItemMenu itens[],long codigoAcesso) {
    ItemMenu item = null;
    for(int i=0;i<itens.length && item == null;i++) 
      if( itens[i].getCodigoAcesso() == codigoAcesso )
        item = itens[i];
      else                                                        
        item = getItemMenu(itens[i].getItens(),codigoAcesso);
    return item;
  }  
 
  
  
  /**
   * Same pre-order walk with an extra test on the matched item. A code match counts only when the
   * item carries a LabExternoConstraints whose protocol code equals protocolo and whose numeric
   * lab code, written as a decimal string, equals codigo; "7" matches lab 7 but "07" does not. An
   * item whose code matches but whose constraint differs is skipped without searching its
   * children, and the scan moves on to the next sibling.
   */
  private static ItemMenu getItemMenu(ItemMenu itens[],long codigoAcesso,String protocolo,String codigo) {
    ItemMenu item = null;
    for(int i=0;i<itens.length && item == null;i++) 
      if( itens[i].getCodigoAcesso() == codigoAcesso ){ 
        // The constraint is fetched for each test; the null check comes first so the && chain
        // stops before it is dereferenced. Once code and protocol match, codigo must be non-null,
        // since equals is called on it.
        if( itens[i].getConstraint(LabExternoConstraints.class) != null && 
            protocolo.equals(itens[i].getConstraint(LabExternoConstraints.class).getProtocolo().getCodigo()) &&
            codigo.equals(Integer.toString(itens[i].getConstraint(LabExternoConstraints.class).getCodigo())) )
          return(item = itens[i]);
      }
      else                                                        
        item = getItemMenu(itens[i].getItens(),codigoAcesso,protocolo,codigo);
    return item;
  }  
 
  
  
  /**
   * Queues creation of a new PanelUsuario on the event thread. The field is assigned inside the
   * invokeLater argument, before the Runnable can run, so the container listener sees the pending
   * flag immediately. Variaveis.login and the message checker are read when the Runnable runs, not
   * when it is queued, so a login changed in between is the one shown.
   */
  private void adicionaPanelUsuario() {
    SwingUtilities.invokeLater(adicionaPanelUsuario = new Runnable(){
      public void run(){
        PanelUsuario panelUsuario = new PanelUsuario(Variaveis.login,Laboratorio.getVerificaMensagens());
        // The panel in use when the Runnable runs receives the user panel, even if setPanel
        // replaced it after the call was queued.
        panel.add(panelUsuario,BorderLayout.CENTER);                
        panel.revalidate();
        // Cleared only after the user panel is in place; removals that happen before this point
        // find the flag set and queue nothing more.
        adicionaPanelUsuario = null;
      }
    });
  }

  
  
  /**
   * Handles a click on a leaf. The four action items are tested first by identity; any other item
   * is refused while telaAberta reports an open screen, and otherwise getTela builds its screen,
   * which is placed in the content panel. desabilitarBotao decides whether the clicked item itself
   * is disabled while its screen is open; its siblings are disabled either way.
   */
  public void acionouItem(MenuEvento e,boolean desabilitarBotao) {

    // Exit is refused while a web or interface export is still running. The two messages differ
    // only in naming PDFs or HTML files, chosen by Laboratorio.getFilialExportaPDFWeb(), and both
    // append the pending count from the PDF thread. Both return early, before the cursor reset at
    // the end, but neither path had set the wait cursor.
    if( e.getSource() == sair ) {
      if( (Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && Laboratorio.getFilialExportaPDFWeb() ) {
        Funcoes.mensagem(Laboratorio.instancia,"Há PDFs de resultado sendo gerados. "+Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao()+
                         "\nO sistema somente poderá ser fechado após a conclusão da geração dos PDFs."
                        ,Funcoes.MENSAGEM_AVISO);
        return;
      }
      else if( (Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && !Laboratorio.getFilialExportaPDFWeb() ) {
        Funcoes.mensagem(Laboratorio.instancia,"Há html de resultado sendo gerados. "+Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao()+
            "\nO sistema somente poderá ser fechado após a conclusão da geração dos HTMLs."
           ,Funcoes.MENSAGEM_AVISO);
        return;
     }
      
      // With the exit-confirmation parameter off, the application closes without asking; with it
      // on, only a YES answer goes ahead and any other answer leaves everything as it was.
      if( !ParametrosGerais.getPerguntaSaida() || 
          Funcoes.mensagem(Laboratorio.instancia,"Deseja fechar a aplicação?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
        // finalizaSistema(false) runs on a separate thread named "fechar" rather than on the
        // thread that delivered the click.
        new Thread("fechar") {
          public void run() {
            Laboratorio.finalizaSistema(false);
          }
        }.start();  
      }
    }
    
    else if( e.getSource() == logout ) {
      // The panel is emptied before deslogar runs. The removed child is normally the PanelUsuario,
      // which the container listener does not re-add; deslogar adds it back because it finds the
      // panel empty after a successful login.
      panel.removeAll();
      panel.repaint();
      deslogar();
    }        
    
    else if( e.getSource() == mudarSenha ) {
      // Opens the password dialog for the logged-in user; nothing here reads its result
      // afterwards.
      AlterarSenha alterar = new AlterarSenha(Laboratorio.getInstancia(),Variaveis.login);
      alterar.setVisible(true);
    }    
    
    else if( e.getSource() == mudarFilial ) {
      // The dialog's ok() is read as soon as setVisible returns, and only a confirmed change runs
      // the steps below.
      MudarFilial mudar = new MudarFilial(Laboratorio.instancia);
      mudar.setVisible(true);
      if( mudar.ok() ) {
        // The steps run in this order: Laboratorio is told of the new branch, the branch type is
        // copied from Variaveis.tipoFilialPadrao so later Paciente and Requisicao screens receive
        // it, visibility is recomputed for the new branch, and the menu goes back to its root.
        Laboratorio.filialAlterada();
        this.setTipoFilial(Variaveis.tipoFilialPadrao);
        validarAcessos();
        menu.exibirRaiz();
        // Clearing the panel removes the user panel, which the container listener does not re-add,
        // so adicionaPanelUsuario is called explicitly on the next line.
        panel.removeAll();
        adicionaPanelUsuario();
        // Confirms the change with the branch description read from
        // Variaveis.descricaoFilialPadrao after the change.
        Funcoes.mensagem(panel,"Filial alterada para "+Variaveis.descricaoFilialPadrao,Funcoes.MENSAGEM_INFORMACAO);
      }
    }
    
    else if( telaAberta() )
      Funcoes.mensagem(panel,"Já existe uma tela em execução, feche-a antes de continuar",Funcoes.MENSAGEM_INFORMACAO);      
    
    
    else if( panel != null ) {
      // Opens the item's screen. Any exception from getTela, from the screen's constructor, from
      // defineAcessos or from the cast below is caught at the end and shown through ErrorLogger,
      // and the cursor reset after the try still runs.
      try {
        // The wait cursor goes on before removeAll, which takes the user panel out so that the new
        // screen can take the centre slot.
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        panel.removeAll();
        // getTela returns {class, instance} or null. With null, or an array of any other length,
        // nothing is added and no menu item is disabled, and the panel stays as removeAll left it.
        Object tela[] = getTela((ItemMenu)e.getSource());
        if( tela!=null && tela.length==2 ) {
          
          ItemMenu item = (ItemMenu)e.getSource();
          // Siblings of the clicked item are disabled while its screen is open; the container
          // listener's habilitarItens turns them back on once the screen is removed.
          menu.desabilitarIrmaos(item);
          if( desabilitarBotao )
            item.setHabilitado(false);
          
          // Looks up a public method named defineAcessos, inherited ones included, on the class in
          // slot 0. For the Lab. Apoio and interfaceamento branches that class is a base class,
          // not the instance's own class, but invoke still dispatches to the instance's override.
          // The call passes no arguments, so a defineAcessos with parameters would make invoke
          // throw into the catch. Without such a method the screen is shown without the call.
          Method metodos[] = ((Class)tela[0]).getMethods();
          Method met = Funcoes.getMetodoComNome(metodos, "defineAcessos"); //$NON-NLS-1$
          if( met!=null )
            met.invoke(tela[1]);

          // Every screen instance must be a JPanel; anything else throws ClassCastException into
          // the catch below before anything is added.
          JPanel novaPanel = (JPanel) tela[1];
          // When the screen leaves the component hierarchy, focus is requested for the main
          // Laboratorio window; being added or moved triggers nothing.
          novaPanel.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
            }
            public void ancestorRemoved(AncestorEvent event) {
              ScreenUtil.requisitarFoco(Laboratorio.getInstancia());
            }
            public void ancestorMoved(AncestorEvent event) {}
          });
          // Goes into BorderLayout.CENTER, the same slot the user panel occupies when no screen is
          // open.
          panel.add(novaPanel,BorderLayout.CENTER);

          // Obtains the panel's Graphics and disposes it at once. For a panel that is not
          // displayable getGraphics returns null and this call throws into the catch below, after
          // the screen has already been added.
          panel.getGraphics().dispose();
          
          // Revalidate and repaint are deferred to a later turn of the event queue, after the
          // current handler has finished adding the screen.
          SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              panel.revalidate();
              panel.repaint();
            }
          });
          
        }
      } catch(Exception ex) {
        // Reports the error with the tag "MenuSistema (206)" and the exception's message and stack
        // trace; the screen added so far, if any, stays in the panel.
        ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(), "MenuSistema (206)");
      }
    }
    
    // Runs on every path that reaches the end, errors included, so the wait cursor set above does
    // not remain.
    if( panel != null )
      panel.setCursor(Cursor.getDefaultCursor());
  }
  
  
  
  /**
   * MenuListener entry point for an ordinary click; the clicked item is always disabled while its
   * screen is open.
   */
  public void acionouItem(MenuEvento e) {
    acionouItem(e,true);
  }
  

  /**
   * Replaces the content panel used from here on. The container listener stays attached to the
   * panel given to the constructor, and when it fires, adicionaPanelUsuario adds to whichever
   * panel this field then holds.
   */
  public void setPanel(JPanel panel) {
    this.panel = panel;
  }
  
  
  /**
   * Called by ControlaTempoInativo when the idle limit is reached. The local parameter
   * finalizarQuantoTempoInativo picks between closing the application and returning to the login
   * prompt through deslogar.
   */
  public void tempoExpirou() {
    if (ParametrosLocais.isTrue("finalizarQuantoTempoInativo")) {
      Laboratorio.finalizaSistema(false);
    } else {
      deslogar();
    }
  }

  
  /**
   * Logs the current user out and prompts for a login within the same session. The old login is
   * kept to compare after the prompt: the same user, compared ignoring case, keeps the open
   * screen, while a different user gets their own parameters, has Laboratorio.fireDispose called,
   * and finds the menu back at its root with an empty panel. A failed or cancelled login ends the
   * application.
   */
  public void deslogar() {
    String ultimoLogin = Variaveis.login;
    
    // User parameters are saved first; a failure is reported but the logout continues.
    if( !ParametrosUsuarios.salvarParametros(true) )
      Funcoes.mensagem(null, "Não foi possível salvar os parâmetros de usuário", Funcoes.MENSAGEM_ERRO);
    
    // The server client, when one exists, is logged out as well.
    if( Cliente.getInstancia()!=null )
      Cliente.getInstancia().deslogar();
    // The idle timer is stopped here and restarted only at the end of a successful login.
    ControlaTempoInativo.parar();
    // Records the logout for the login captured before the prompt, not for whoever logs in next.
    Senha.atualizarLogoutUsuario(ultimoLogin);
    // A false result from the login prompt ends the application with finalizaSistema(false), and
    // none of the steps below run.
    if( !Laboratorio.login() )
      Laboratorio.finalizaSistema(false);
    else {
      // The user label shows the login that has just been accepted.
      Laboratorio.setNomeUsuario("  Usuário: "+Variaveis.login);
      // Access rights are recomputed for whoever logged in, even when it is the same user.
      validarAcessos();
      // Example: "admin" logging back in as "ADMIN" counts as the same user, so parameters are not
      // reloaded and the open screen is kept.
      if(!ultimoLogin.equalsIgnoreCase(Variaveis.login)) {
        // Parameters of the new user are loaded; a failure is reported and the login continues
        // with whatever is loaded.
        if( !ParametrosUsuarios.carregarParametros() )
          Funcoes.mensagem(null, "Não foi possível carregar os parâmetros de usuário", Funcoes.MENSAGEM_ERRO);
        // Laboratorio is asked to dispose what belonged to the previous user before the panel is
        // cleared and the menu returns to its root.
        Laboratorio.fireDispose();
        panel.removeAll();
        menu.exibirRaiz();
      }
      // The panel is empty here after a user switch or after the logout item's removeAll; in both
      // cases the user panel is queued. A same-user login reached from tempoExpirou keeps its open
      // screen, so nothing is added.
      if (panel.getComponentCount() == 0) {
        adicionaPanelUsuario();
      }
      this.repaint();
      ControlaTempoInativo.iniciar();
    }  
  }
  
  
  
  /**
   * Recomputes visibility for the whole tree, then passes Variaveis.tipoFilialPadrao to the menu's
   * own visibility pass, resizes it and restores its scroll position. It runs at construction,
   * after a branch change and after every login.
   */
  public void validarAcessos() {
    validarAcessos(menu.getItens());
    menu.validarItensVisiveis(Variaveis.tipoFilialPadrao);
    menu.redimensionar();
    revalidate();
    repaint();
    menu.reposicionarScroll();    
  }
  
  
  /**
   * Sets visibility bottom-up and returns whether anything in itens is visible. Each item is first
   * made visible. A group's visibility is then whatever its children yield, so the group's own
   * access code is ignored. A leaf is tested with Acesso.getAcesso only when its code is positive
   * and it is neither exit nor logout; leaves with code 0 or below, such as Alterar senha with -1,
   * stay visible.
   */
  private boolean validarAcessos(ItemMenu itens[]) {
    for(int i=0;i<itens.length;i++) {
      itens[i].setVisible(true);
      // Example: if the user has none of the six codes under Cadastros > Materiais, all six leaves
      // are hidden, the recursion returns false, and the group is hidden even though its own code
      // is 101300000.
      if( itens[i].quantidade() > 0 )
        itens[i].setVisible(validarAcessos(itens[i].getItens()));
      else
        if( itens[i] != sair && itens[i] != logout && itens[i].getCodigoAcesso() > 0 )
          itens[i].setVisible(Acesso.getAcesso(itens[i].getCodigoAcesso()));
    }
    return this.visivel(itens);
  }
  
  /**
   * True as soon as one item in the array is visible; an empty array gives false.
   */
  private boolean visivel(ItemMenu itens[]) {
    for(int i=0;i<itens.length;i++)
      if( itens[i].isVisible() )
        return true;
    return false;
  }
 
  /**
   * Adds this object as MenuListener to every leaf, recursing through groups; group items get no
   * listener from here.
   */
  private void especificarOuvinte(ItemMenu itens[]) {
    for(int i=0;i<itens.length;i++) {
      if( itens[i].quantidade() == 0 )
        itens[i].addMenuListener(this);
      else
        especificarOuvinte(itens[i].getItens());
    }
  }



    /**
     * Builds the whole menu tree in display order. item, grupo, subgrupo, subsubgrupo and opcao
     * are cursors reassigned as the build moves between levels, so the parent an addItem lands in
     * depends only on the variable last assigned. A leaf's access code comes from its target
     * class's getter, and getTela must test the same getter for a click to open anything. Code 0
     * marks pure containers; the negative codes at the end mark action items.
     */
    private void carregarItensDeMenu() {
        ItemMenu item, grupo, subgrupo, subsubgrupo, opcao;
        // Top-level Cadastros container with code 0; like every group, its visibility comes only
        // from its children.
        menu.addItem(item = new ItemMenu("Cadastros", imagem("cadastros/cadastros"), imagem("cadastros_on"), 0));

        // The leaf pattern used throughout: caption, two icons, and the access code from
        // Cidade.getModuloAcesso(). validarAcessos hides the leaf unless Acesso grants that code,
        // and getTela maps the same code to new Cidade().
        item.addItem(new ItemMenu("Cidades", imagem("cadastros/cad_cidade"), imagem("cad_cidade_on"), Cidade.getModuloAcesso()));
        item.addItem(new ItemMenu("Bairros", imagem("cadastros/cad_bairro"), imagem("cad_bairro_on"), Bairro.getModuloAcesso()));
        // País reuses the Bairro icons. Its getTela branch sits near the end of the chain, which
        // still works because the first equal code wins wherever its branch is.
        item.addItem(new ItemMenu("País", imagem("cadastros/cad_bairro"), imagem("cad_bairro_on"), Pais.getModuloAcesso()));
        item.addItem(new ItemMenu("Coletas", imagem("cadastros/cad_local_coleta"), imagem("cad_local_coleta_on"), Coleta.getModuloAcesso()));
        // After the access code come an alternative caption, Modalidades, and two icons for it;
        // getTela has one branch for this leaf whatever caption it shows.
        item.addItem(new ItemMenu("Destinos", imagem("cadastros/cad_destino"), imagem("cad_destino_on"), Destino.getModuloAcesso(), "Modalidades", imagem("cad_destino"), imagem("cad_destino_on")));
        // opcao keeps the new item so a flag can be set after addItem; Alas and Unidades de saúde
        // both get setOcultarSeFilialAlimentos(true).
        item.addItem(opcao = new ItemMenu("Alas", imagem("cadastros/cad_ala"), imagem("cad_ala_on"), Ala.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        // montarHTML puts each argument on its own centred line: "Unidades" above "de saúde".
        item.addItem(opcao = new ItemMenu(montarHTML("Unidades", "de saúde"), imagem("cadastros/cad_unidadesaude"), imagem("cad_unidadesaude_on"), UnidadeSaude.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        item.addItem(new ItemMenu("Filiais", imagem("cadastros/cad_filial"), imagem("cad_filial_on"), Filial.getModuloAcesso()));
        item.addItem(new ItemMenu("Feriados", imagem("cadastros/cad_feriado"), imagem("cad_feriado_on"), Feriado.getModuloAcesso()));

        // Group with code 101300000. validarAcessos never tests this code because the group has
        // children, but getItemMenu(101300000) still returns this group.
        item.addItem(grupo = new ItemMenu("Materiais", imagem("cadastros/p_cad_material"), imagem("p_cad_material_on"), 101300000));
        grupo.addItem(new ItemMenu(montarHTML("Tipo de", "material"), imagem("cadastros/cad_tipo_material"), imagem("cad_tipo_material_on"), TipoMaterial.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Unidade de", "medida"), imagem("cadastros/cad_unidade_medida"), imagem("cad_unidade_medida_on"), UnidadeMedida.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Material", imagem("cadastros/cad_material"), imagem("cad_material_on"), Material.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Embalagens", "recebidas"), imagem("cadastros/embalagens_recebidas"), imagem("embalagens_recebidas_on"), EmbalagemRecebida.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Células", "de estoque"), imagem("cadastros/cad_materiais_celula_estoque"), imagem("cad_materiais_celula_estoque_on"), CelulaEstoque.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Ficha Técnica", imagem("cadastros/cad_materiais_ficha_tecnica"), imagem("cad_materiais_ficha_tecnica_on"), FichaTecnica.getModuloAcesso()));

        // The Médicos group and its Médico leaf both carry an alternative caption, Coletadores and
        // Coletador, each with its own icons.
        item.addItem(grupo = new ItemMenu("Médicos", imagem("cadastros/p_cad_medico"), imagem("p_cad_medico_on"), 101500000, "Coletadores", imagem("p_cad_medico"), imagem("p_cad_medico_on")));
        // Especialidade is flagged with setOcultarSeFilialAlimentos(true); the Médico leaf after
        // it is not.
        grupo.addItem(opcao = new ItemMenu("Especialidade", imagem("cadastros/cad_especialidades"), imagem("cad_especialidades_on"), Especialidade.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        grupo.addItem(new ItemMenu("Médico", imagem("cadastros/cad_medico"), imagem("cad_medico_on"), Medico.getModuloAcesso(), "Coletador", imagem("cad_medico"), imagem("cad_medico_on")));

        // Convênios group with code 101700000 and four leaves: Prioridade, Tabela de preços, Rota
        // and Convênio.
        item.addItem(grupo = new ItemMenu("Convênios", imagem("cadastros/p_cad_convenio"), imagem("p_cad_convenio_on"), 101700000));
        grupo.addItem(new ItemMenu("Prioridade", imagem("cadastros/cad_prioridade"), imagem("cad_prioridade_on"), Prioridade.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Tabela de", "preços"), imagem("cadastros/cad_tab_preco"), imagem("cad_tab_preco_on"), TabelaPreco.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Rota", imagem("cadastros/cad_tab_preco"), imagem("cad_tab_preco_on"), Rota.getModuloAcesso()));        
        grupo.addItem(new ItemMenu("Convênio", imagem("cadastros/cad_convenio"), imagem("cad_convenio_on"), Convenio.getModuloAcesso()));

        // Exames and the Medicamentos subgroup below share 101900100; a code search reaches Exames
        // first because a parent is tested before its children.
        item.addItem(grupo = new ItemMenu("Exames", imagem("cadastros/p_cad_exames"), imagem("p_cad_exames_on"), 101900100));
        // subgrupo now points at Medicamentos, so the next two leaves go into it and not directly
        // into Exames.
        grupo.addItem(subgrupo = new ItemMenu("Medicamentos", imagem("cadastros/p_cad_medicamento"), imagem("p_cad_medicamento_on"), 101900100));
        // The Medicamentos subgroup and both its leaves carry the same
        // setOcultarSeFilialAlimentos(true) flag.
        subgrupo.setOcultarSeFilialAlimentos(true);
        subgrupo.addItem(opcao = new ItemMenu(montarHTML("Princípio", "ativo"), imagem("cadastros/cad_principio"), imagem("cad_principio_on"), Principios.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        subgrupo.addItem(opcao = new ItemMenu("Medicamento", imagem("cadastros/cad_medicamento"), imagem("cad_medicamento_on"), Medicamento.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        // Back on grupo: Situação and the following leaves go directly under Exames.
        grupo.addItem(new ItemMenu("Situação", imagem("cadastros/cad_situacao"), imagem("cad_situacao_on"), Situacao.getModuloAcesso()));
        grupo.addItem(opcao = new ItemMenu(montarHTML("Identificador", "de lâmina"), imagem("cadastros/cad_setor"), imagem("cad_setor_on"), IdentificadorLamina.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        grupo.addItem(new ItemMenu("Setor", imagem("cadastros/cad_setor"), imagem("cad_setor_on"), Setor.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Metodologia", imagem("cadastros/cad_metodologia"), imagem("cad_metodologia_on"), Metodologia.getModuloAcesso()));
        // Tipo Material coletado and Material coletado share icons but have separate access codes
        // and separate getTela branches.
        grupo.addItem(new ItemMenu(montarHTML("Tipo Material", "coletado"), imagem("cadastros/cad_mat_coleta"), imagem("cad_mat_coleta_on"), TipoMaterialColeta.getModuloAcesso()));  
        grupo.addItem(new ItemMenu(montarHTML("Material", "coletado"), imagem("cadastros/cad_mat_coleta"), imagem("cad_mat_coleta_on"), MaterialColeta.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Recipiente", imagem("cadastros/cad_recipiente"), imagem("cadastros/cad_recipiente_on"), Recipiente.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Histórico", imagem("cadastros/cad_historico"), imagem("cadastros/cad_historico_on"), Historico.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Grupo", imagem("cadastros/cad_sus"), imagem("cad_sus_on"), Grupo.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Prazo de", "entrega"), imagem("cadastros/cad_prazo_entrega"), imagem("cad_prazo_entrega_on"), PrazoEntrega.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Modelo", imagem("cadastros/cad_layout"), imagem("cad_layout_on"), Layout.getModuloAcesso()));
        // Interface is explicitly given setOcultarSeFilialAlimentos(false); the same explicit
        // false appears on other interface-related entries further on.
        grupo.addItem(opcao = new ItemMenu("Interface", imagem("cadastros/p_interfac"), imagem("p_interfac_on"), Interface.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(false);
        grupo.addItem(new ItemMenu("Exame", imagem("cadastros/cad_exames"), imagem("cad_exames_on"), Exame.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Motivos de Recoletas", imagem("cadastros/cad_motivo_cancel"), imagem("cad_motivo_cancel_on"), MotivoRecoleta.getModuloAcesso()));
        // Agrupamentos subgroup with code 101901200; its three leaves map to AgrupaFaturamento,
        // AgrupaRequisicao and AgrupaSituacao in getTela.
        grupo.addItem(subgrupo = new ItemMenu("Agrupamentos", imagem("cadastros/cad_agrupamentos"), imagem("cad_agrupamentos_on"), 101901200));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames/", "Faturamento"), imagem("cadastros/exm_faturamento"), imagem("exm_faturamento_on"), AgrupaFaturamento.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames/", "Requisição"), imagem("cadastros/exm_requisicao"), imagem("exm_requisicao_on"), AgrupaRequisicao.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames/", "Situação"), imagem("cadastros/exm_situacao"), imagem("exm_situacao_on"), AgrupaSituacao.getModuloAcesso()));
        // Back on grupo, so Lab. Externo sits under Exames after the Agrupamentos subgroup. It
        // opens the lab cadastro, not the per-lab import entries built further down.
        grupo.addItem(new ItemMenu("Lab. Externo", imagem("cadastros/p_externo"), imagem("p_externo_on"), LabExterno.getModuloAcesso()));

        // CID-10 goes back onto item, the Cadastros level.
        item.addItem(opcao = new ItemMenu("CID-10", imagem("cadastros/cad_cid10"), imagem("cad_cid10_on"), Cid10.getModuloAcesso()));
        // Soroteca group with code 0 holding Geladeira, Estante and Banho-Maria.
        item.addItem(grupo = new ItemMenu("Soroteca", imagem("cadastros/soroteca"), imagem("soroteca_on"), 0));
        grupo.addItem(opcao = new ItemMenu("Geladeira", imagem("cadastros/geladeira"), imagem("geladeira_on"), Geladeira.getModuloAcesso()));
        grupo.addItem(opcao = new ItemMenu("Estante", imagem("cadastros/estante"), imagem("estante_on"), Estante.getModuloAcesso()));
        grupo.addItem(opcao = new ItemMenu("Banho-Maria", imagem("cadastros/banho-maria"), imagem("banho-maria_on"), BanhoMaria.getModuloAcesso()));

        // Financeiro group inside Cadastros, with a Contas subgroup of four leaves first.
        item.addItem(grupo = new ItemMenu("Financeiro", imagem("cadastros/p_financeiro"), imagem("p_financeiro_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Contas", imagem("cadastros/p_contas"), imagem("p_contas_on"), 0));
        subgrupo.addItem(new ItemMenu("Banco", imagem("cadastros/banco"), imagem("banco_on"), Banco.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Agência", imagem("cadastros/agencia"), imagem("agencia_on"), Agencia.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Histórico", "padrão"), imagem("cadastros/hist_padrao"), imagem("hist_padrao_on"), HistoricoPadrao.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Conta", imagem("cadastros/contas"), imagem("contas_on"), Conta.getModuloAcesso()));
        // From here subgrupo is assigned leaves only; nothing is added into them, so each stays a
        // leaf checked against its own access code.
        grupo.addItem(subgrupo = new ItemMenu("Forma de Pagamento", imagem("cadastros/forma_pgto"), imagem("forma_pgto_on"), FormaPagamento.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Plano de Contas", imagem("cadastros/plano_contas"), imagem("plano_contas_on"), PlanoConta.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Series", imagem("cadastros/cad_serie"), imagem("cad_serie_on"), Series.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Centro de Custo", imagem("cadastros/centro_custo"), imagem("centro_custo_on"), CentroCusto.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Motivo de", "cancelamento"), imagem("cadastros/cad_motivo_cancel"), imagem("cad_motivo_cancel_on"), MotivoCancelamento.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Serviço", imagem("cadastros/cad_servico"), imagem("cad_servico_on"), Servico.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Origem", imagem("cadastros/cad_origem"), imagem("cad_origem_on"), Origem.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Apropriação", "Automática"), imagem("cadastros/apropriacao-automatica"), imagem("apropriacao-automatica_on"), ApropriacaoAutomatica.getModuloAcesso()));
        // Veterinária group flagged for both clinic and food branches; its single leaf, Espécie,
        // carries the same two flags.
        item.addItem(grupo = new ItemMenu("Veterinária", imagem("cadastros/veterinaria"), imagem("veterinaria_on"), 0));
        grupo.setOcultarSeFilialClinicas(true);
        grupo.setOcultarSeFilialAlimentos(true);
        grupo.addItem(opcao = new ItemMenu("Espécie", imagem("cadastros/especie"), imagem("especie_on"), Especie.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        opcao.setOcultarSeFilialClinicas(true);

        // Seven entries share the Entidade screen with types 1 to 7; getTela builds new
        // Entidade(n) with the same n. Empresa, type 7, reuses the Fornecedor icons.
        item.addItem(grupo = new ItemMenu("Fornecedor", imagem("cadastros/cad_fornecedor"), imagem("cad_fornecedor_on"), Entidade.getModuloAcesso(1)));
        item.addItem(grupo = new ItemMenu("Funcionário", imagem("cadastros/cad_funcionario"), imagem("cad_funcionario_on"), Entidade.getModuloAcesso(2)));
        item.addItem(grupo = new ItemMenu("Coletador", imagem("cadastros/cad_coletador"), imagem("cad_coletador_on"), Entidade.getModuloAcesso(3)));
        item.addItem(grupo = new ItemMenu("Representante", imagem("cadastros/cad_representante"), imagem("cad_representante_on"), Entidade.getModuloAcesso(4)));
        item.addItem(grupo = new ItemMenu("Fiscal", imagem("cadastros/cad_fiscal"), imagem("cad_fiscal_on"), Entidade.getModuloAcesso(5)));
        item.addItem(grupo = new ItemMenu("Responsável", imagem("cadastros/cad_responsavel"), imagem("cad_responsavel_on"), Entidade.getModuloAcesso(6)));
        item.addItem(grupo = new ItemMenu("Empresa", imagem("cadastros/cad_fornecedor"), imagem("cad_fornecedor_on"), Entidade.getModuloAcesso(7)));
        // Sala de Atendimento and the following cadastro entries go straight onto item; grupo is
        // reassigned each time but nothing is added into them.
        item.addItem(grupo = new ItemMenu(montarHTML("Sala de", "Atendimento"), imagem("cadastros/cad_salaatendimento"), imagem("cad_salaatendimento_on"), SalaAtendimento.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Motivo de", "Alteração"), imagem("cadastros/cad_motivoalteracao"), imagem("cad_motivoalteracao_on"), MotivoAlteracao.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Motivo de", "Contato"), imagem("cadastros/cad_motivo_contato"), imagem("cad_motivo_contato_on"), MotivoContato.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Procedência", "Não Conformidade"), imagem("cadastros/cad_procedencianaoconformidade"), imagem("cad_procedencianaoconformidade_on"), ProcedenciaNaoConformidade.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Ação", "Não Conformidade"), imagem("cadastros/cad_acaonaoconformidade"), imagem("cad_acaonaoconformidade_on"), AcaoNaoConformidade.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Origem de", "Não Conformidade"), imagem("cadastros/cad_origemnaoconformidade"), imagem("cad_origemnaoconformidade_on"), OrigemNaoConformidade.getModuloAcesso()));
        // Tipo Não Conformidade uses the same icon name for both of its images.
        item.addItem(grupo = new ItemMenu(montarHTML("Tipo Não", "Conformidade"), imagem("cadastros/cad_naoconformidade"), imagem("cad_naoconformidade"), TipoNaoConformidade.getModuloAcesso()));
        // A single argument still gets the HTML wrapper: "<html><body
        // align=center>Taxa</body></html>".
        item.addItem(grupo = new ItemMenu(montarHTML("Taxa"), imagem("cadastros/cad_taxa"), imagem("cad_taxa_on"), Taxa.getModuloAcesso()));  
        item.addItem(grupo = new ItemMenu(montarHTML("Termo de", "Consentimento"), imagem("cadastros/cad_termo_consentimento"), imagem("cadastros/cad_termo_consentimento"), TermoConsentimento.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Categoria de Produto"), imagem("cadastros/cad_categoriaproduto"), imagem("cad_categoriaproduto_on"), CategoriaProduto.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Produto"), imagem("cadastros/cad_produto"), imagem("cad_produto_on"), CadastroProdutos.getModuloAcesso()));
        // Recepção top-level container; item now points at it for the entries below.
        menu.addItem(item = new ItemMenu("Recepção", imagem("recepcao/p_recepcao"), imagem("recepcao/p_recepcao_on"), 0));
        item.addItem(new ItemMenu("Orçamentos", imagem("recepcao/orcamento"), imagem("recepcao/orcamento_on"), Orcamento.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Orçamentos", "aprovados"), imagem("recepcao/orcamento_aprovado"), imagem("recepcao/orcamento_aprovado_on"), OrcamentoAprovado.getModuloAcesso()));
        // Agendamento subgroup with code 0 holding Agenda and Pré-Agendamento.
        item.addItem(grupo = new ItemMenu("Agendamento", imagem("recepcao/p_agendamento"), imagem("recepcao/p_agendamento_on"), 0));
        grupo.addItem(new ItemMenu("Agenda", imagem("recepcao/agendamento"), imagem("recepcao/agendamento_on"), Agendamento.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Pré-Agendamento", imagem("recepcao/recep_pre_agendamento"), imagem("recepcao/recep_pre_agendamento_on"), PreAgendamento.getModuloAcesso()));
        // Pacientes carries two alternative caption and icon sets, Empresas and Animais. Its
        // screen is built in getTela with the current tipoFilial.
        item.addItem(pacientes = new ItemMenu("Pacientes", imagem("recepcao/cad_paciente"), imagem("recepcao/cad_paciente_on"), Paciente.getModuloAcesso(), "Empresas", imagem("recepcao/cad_empresa"), imagem("recepcao/cad_empresa_on"), "Animais", imagem("recepcao/animal"), imagem("recepcao/animal_on")));
        item.addItem(new ItemMenu("Requisições", imagem("recepcao/requisicao"), imagem("recepcao/requisicao_on"), Requisicao.getModuloAcesso()));
        // Three collection entries differ only in their class: the plain screen, the G-Hosp one
        // and the Salux one, each with its own access code and getTela branch.
        item.addItem(new ItemMenu(montarHTML("Coleta de", "material"), imagem("recepcao/coleta_material"), imagem("recepcao/coleta_material_on"), ColetarMaterial.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Coleta de", "material G-Hosp"), imagem("recepcao/coleta_material"), imagem("recepcao/coleta_material_on"), ColetarMaterialGHosp.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Coleta de", "material Salux"), imagem("recepcao/coleta_material"), imagem("recepcao/coleta_material_on"), ColetarMaterialSalux.getModuloAcesso()));
        // Recebimento de material opens evtevex.laboratorio.recepcao.ReceberMaterial, the class
        // the import binds to the simple name.
        item.addItem(new ItemMenu(montarHTML("Recebimento de", "material"), imagem("recepcao/entrega_material"), imagem("recepcao/entrega_material_on"), ReceberMaterial.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Entrega de", "resultados"), imagem("recepcao/entrega_resultado"), imagem("recepcao/entrega_resultado_on"), EntregaResultado.getModuloAcesso()));
        // Three-line caption from three montarHTML arguments.
        item.addItem(new ItemMenu(montarHTML("Entrega de", "resultados", "por lote"), imagem("recepcao/entrega_resultado_lote"), imagem("recepcao/entrega_resultado_lote_on"), EntregarResultadoLote.getModuloAcesso()));
        item.addItem(new ItemMenu("Caixa", imagem("recepcao/caixa"), imagem("recepcao/caixa_on"), CaixaRecepcao.getModuloAcesso()));
        item.addItem(new ItemMenu("Contrassenha", imagem("recepcao/contrassenha"), imagem("recepcao/contrassenha_on"), ContrassenhaExames.getModuloAcesso()));
        // Recepção > Impressão. Lote and Protocolo de Destino both open FrmImpressaoLote but
        // through different getters, which getTela turns into the LAUDO and PROTOCOLO constructor
        // arguments.
        item.addItem(grupo = new ItemMenu("Impressão", imagem("recepcao/impressao"), imagem("recepcao/impressao_on"), 0));
        grupo.addItem(new ItemMenu("Automática", imagem("recepcao/impressao_automatica"), imagem("recepcao/impressao_automatica_on"), LaudoImpressaoAutomatica.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Lote", imagem("recepcao/impressao_lote"), imagem("recepcao/impressao_lote_on"), FrmImpressaoLote.getModuloAcessoLaudo()));
        grupo.addItem(new ItemMenu("Requisição", imagem("recepcao/impressao_requisicao"), imagem("recepcao/impressao_requisicao_on"), FrmImpressaoRequisicao.getModuloAcessoLaudo()));
        grupo.addItem(new ItemMenu("Protocolo de Destino", imagem("recepcao/protocolo_destino"), imagem("recepcao/protocolo_destino_on"), FrmImpressaoLote.getModuloAcessoProtocolo()));
        // This Notificações uses the recepção getter; the copy under Resultados uses
        // getModuloAcessoResultado, and both open the same screen.
        grupo.addItem(new ItemMenu("Notificações", imagem("recepcao/notificacoes"), imagem("recepcao/notificacoes_on"), FrmImpressaoNotificacaoExame.getModuloAcessoRecepcao()));  
        // The same ConsultaStatusAutorizacao.getAcessoRecepcao() code is used again under
        // Financeiro > Faturamento, so getItemMenu for this code returns this Recepção copy.
        item.addItem(new ItemMenu(montarHTML("Consulta Status", "Autorização"), imagem("consultas/cons_status_autorizacao"), imagem("consultas/cons_status_autorizacao_on"), ConsultaStatusAutorizacao.getAcessoRecepcao()));

        // Triagem top-level container.
        menu.addItem(item = new ItemMenu("Triagem", imagem("triagem/triagem"), imagem("triagem/triagem_on"), 0));
        // Mapas group: the print classes of Recepção > Impressão again, here through their
        // getModuloAcessoMapa getters, which getTela turns into the MAPA arguments.
        item.addItem(grupo = new ItemMenu("Mapas", imagem("triagem/mapa"), imagem("triagem/mapa_on"), 0));
        grupo.addItem(new ItemMenu("Automática", imagem("triagem/mapa_automatica"), imagem("triagem/mapa_automatica_on"), MapaImpressaoAutomatica.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Lote", imagem("triagem/mapa_lote"), imagem("triagem/mapa_lote_on"), FrmImpressaoLote.getModuloAcessoMapa()));
        grupo.addItem(new ItemMenu("Requisição", imagem("triagem/mapa_requisicao"), imagem("triagem/mapa_requisicao_on"), FrmImpressaoRequisicao.getModuloAcessoMapa()));
        item.addItem(new ItemMenu("Triagem", imagem("triagem/triagem_etiquetas"), imagem("triagem/triagem_etiquetas_on"), Triagem.getModuloAcesso()));
        item.addItem(new ItemMenu("Etiquetas", imagem("triagem/imprimir_etiquetas"), imagem("triagem/imprimir_etiquetas_on"), FrmImpressaoColetaTriagem.getModuloAcesso()));

        // Lab. Apoio group under Triagem: two lot-checking entries, then sending and receiving
        // material.
        item.addItem(grupo = new ItemMenu("Lab. Apoio", imagem("triagem/lab_apoio"), imagem("triagem/lab_apoio_on"), 0));
        grupo.addItem(new ItemMenu(montarHTML("Conferência", "de Lote"), imagem("triagem/conferencia_lote_apoio"), imagem("triagem/conferencia_lote_apoio_on"), ConferenciaLote.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Conferência", "de Lotes"), imagem("triagem/conferencia_lotes_apoio"), imagem("triagem/conferencia_lotes_apoio_on"), ConferenciaDeLotes.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Enviar", "Material"), imagem("triagem/enviar_material_apoio"), imagem("triagem/enviar_material_apoio_on"), EnviarMaterial.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Receber Material", "Enviado"), imagem("triagem/receber_material_apoio"), imagem("triagem/receber_material_apoio_on"), ReceberMaterialEnviado.getModuloAcesso()));

        // Lab. Externo group under Triagem with six leaves for lots sent outside.
        item.addItem(grupo = new ItemMenu("Lab. Externo", imagem("triagem/p_externo_triagem"), imagem("triagem/p_externo_triagem_on"), 0));
        grupo.addItem(new ItemMenu("Criar Lote", imagem("triagem/lab_externo_criar_lote"), imagem("triagem/lab_externo_criar_lote_on"), CriaLoteExportacao.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Estornar Lote", imagem("triagem/lab_externo_estornar_lote"), imagem("triagem/lab_externo_estornar_lote_on"), EstornoLoteExportacao.getModuloAcesso()));
        // ReimprimirRelatorioEtiqueta serves two entries, index 1 for the lot label and 2 for the
        // lot report; getTela passes the same index to its constructor.
        grupo.addItem(new ItemMenu(montarHTML("Reimprimir", "etiqueta", "de lote"), imagem("triagem/lab_externo_reimprimir_etq_lote"), imagem("triagem/lab_externo_reimprimir_etq_lote_on"), ReimprimirRelatorioEtiqueta.getModuloAcesso(1)));
        grupo.addItem(new ItemMenu(montarHTML("Reimprimir", "relatório", "de lote"), imagem("triagem/lab_externo_reimprimir_relatorio_lote"), imagem("triagem/lab_externo_reimprimir_relatorio_lote_on"), ReimprimirRelatorioEtiqueta.getModuloAcesso(2)));
        // Imprimir etiquetas de Recoleta reuses the lot-label icons but has its own class and
        // access code.
        grupo.addItem(new ItemMenu(montarHTML("Imprimir", "etiquetas de", "Recoleta"), imagem("triagem/lab_externo_reimprimir_etq_lote"), imagem("triagem/lab_externo_reimprimir_etq_lote_on"), ImprimirEtiquetasRecoleta.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Reenviar", "lote"), imagem("triagem/lab_externo_reenviar_lote"), imagem("triagem/lab_externo_reenviar_lote_on"), ReenviarLoteExterno.getModuloAcesso()));
        // Fully qualified because the import of evtevex.laboratorio.recepcao.ReceberMaterial already
        // claims the simple name. Writing the short name here would point at the reception
        // screen's access code.
        item.addItem(new ItemMenu(montarHTML("Receber", "material/", "setor"), imagem("triagem/receber_material_setor"), imagem("triagem/receber_material_setor_on"), evtevex.laboratorio.triagem.ReceberMaterial.getModuloAcesso()));
        // Soroteca under Triagem: a Temperaturas subgroup first, then five leaves on grupo.
        item.addItem(grupo = new ItemMenu("Soroteca", imagem("triagem/soroteca"), imagem("triagem/soroteca_on"), 0));
        // Temperaturas subgroup with code 0, holding the Geladeiras and Banhos-Maria temperature
        // entries.
        grupo.addItem(subgrupo = new ItemMenu("Temperaturas", imagem("triagem/cad_temperatura_geladeira"), imagem("triagem/cad_temperatura_geladeira_on"), 0));
        subgrupo.addItem(opcao = new ItemMenu("Geladeiras", imagem("triagem/temperatura_geladeira"), imagem("triagem/temperatura_geladeira_on"), GeladeiraTemperatura.getModuloAcesso()));
        subgrupo.addItem(opcao = new ItemMenu("Banhos-Maria", imagem("triagem/temperatura_banho-maria"), imagem("triagem/temperatura_banho-maria_on"), BanhoMariaTemperatura.getModuloAcesso()));
        // Back on grupo: Soroteca and the stand, tube and transfer entries go directly under the
        // Soroteca group.
        grupo.addItem(opcao = new ItemMenu("Soroteca", imagem("triagem/soroteca"), imagem("triagem/soroteca_on"), Soroteca.getModuloAcesso()));
        grupo.addItem(opcao = new ItemMenu(montarHTML("Transferência", "de Estantes"), imagem("triagem/transferencia_estantes"), imagem("triagem/transferencia_estantes_on"), TransferenciaEstantes.getModuloAcesso()));
        grupo.addItem(opcao = new ItemMenu(montarHTML("Descarte", "de Estantes"), imagem("triagem/descarte_estantes"), imagem("triagem/descarte_estantes_on"), DescarteEstante.getModuloAcesso()));
        grupo.addItem(opcao = new ItemMenu("Solicitação de Tubo", imagem("triagem/solicitacao_tubo"), imagem("triagem/solicitacao_tubo_on"), SolicitarTubo.getModuloAcesso()));
        grupo.addItem(opcao = new ItemMenu("Retirada de Tubos", imagem("triagem/retirada_tubos"), imagem("triagem/retirada_tubos_on"), RetiradaTubo.getModuloAcesso()));
        // Back on item, the Triagem level, for Identificar lâmina and Conferência de tubos.
        item.addItem(opcao = new ItemMenu(montarHTML("Identificar", "lâmina"), imagem("triagem/etiqueta_lamina"), imagem("triagem/etiqueta_lamina_on"), IdentificarLamina.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Conferência", "de tubos"), imagem("triagem/conferencia_tubo"), imagem("triagem/conferencia_tubo_on"), ConferenciaTubos.getModuloAcesso()));
        // Filial group: creating and receiving lots between branches.
        item.addItem(grupo = new ItemMenu("Filial", imagem("triagem/menu_triagem_filial"), imagem("triagem/menu_triagem_filial_on"), 0));
        grupo.addItem(new ItemMenu("Criar Lote", imagem("triagem/criar_lote_filial"), imagem("triagem/criar_lote_filial_on"), CriarLoteFilial.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Receber Lote", imagem("triagem/receber_lote_filial"), imagem("triagem/receber_lote_filial_on"), ReceberLoteFilial.getModuloAcesso()));

        // Resultados top-level container.
        menu.addItem(item = new ItemMenu("Resultados", imagem("resultados/resultados"), imagem("resultados/resultados_on"), 0));
        // Digitação and Conferência share DigitacaoConferencia; getTela passes 0 for the digitação
        // code and 1 for the conferência code. The two lote entries below follow the same rule
        // with DigitacaoConferenciaLote.
        item.addItem(new ItemMenu("Digitação", imagem("resultados/digitacao"), imagem("resultados/digitacao_on"), DigitacaoConferencia.getModuloAcessoDigitacao()));
        item.addItem(new ItemMenu("Conferência", imagem("resultados/conferencia"), imagem("resultados/conferencia_on"), DigitacaoConferencia.getModuloAcessoConferencia()));
        item.addItem(new ItemMenu("Digitação em Lote", imagem("resultados/digitacao_lote"), imagem("resultados/digitacao_lote_on"), DigitacaoConferenciaLote.getModuloAcessoDigitacao()));
        item.addItem(new ItemMenu("Conferência em Lote", imagem("resultados/conferencia_lote"), imagem("resultados/conferencia_lote_on"), DigitacaoConferenciaLote.getModuloAcessoConferencia()));
        // Dados Brutos and Incerteza are both flagged for clinic and veterinary branches.
        item.addItem(opcao = new ItemMenu("Dados Brutos", imagem("resultados/dados_brutos"), imagem("resultados/dados_brutos_on"), DigitacaoDadosBrutos.getModuloAcesso()));
        opcao.setOcultarSeFilialClinicas(true);
        opcao.setOcultarSeFilialVeterinaria(true);
        item.addItem(opcao = new ItemMenu("Incerteza", imagem("resultados/incerteza"), imagem("resultados/incerteza_on"), DigitacaoIncerteza.getModuloAcesso()));
        opcao.setOcultarSeFilialClinicas(true);
        opcao.setOcultarSeFilialVeterinaria(true);
        // Resultados > Impressão repeats three access codes from Recepção > Impressão. A code
        // search returns the Recepção copies, so trocarImagem changes only those.
        item.addItem(grupo = new ItemMenu("Impressão", imagem("resultados/impressao"), imagem("resultados/impressao_on"), 0));
        grupo.addItem(new ItemMenu("Automática", imagem("resultados/impressao_automatica"), imagem("resultados/impressao_automatica_on"), LaudoImpressaoAutomatica.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Lote", imagem("resultados/impressao_lote"), imagem("resultados/impressao_lote_on"), FrmImpressaoLote.getModuloAcessoLaudo()));
        grupo.addItem(new ItemMenu("Requisição", imagem("resultados/impressao_requisicao"), imagem("resultados/impressao_requisicao_on"), FrmImpressaoRequisicao.getModuloAcessoLaudo()));
        // Resultados copy of Notificações, using the resultado getter, with the Recepção icons.
        grupo.addItem(new ItemMenu("Notificações", imagem("recepcao/notificacoes"), imagem("recepcao/notificacoes_on"), FrmImpressaoNotificacaoExame.getModuloAcessoResultado()));        
        // Enviar e-mail goes back onto item, the Resultados level.
        item.addItem(opcao = new ItemMenu("Enviar e-mail", imagem("resultados/enviar_email"), imagem("resultados/enviar_email_on"), EnviarEmailResultado.getModuloAcesso()));

        // Configurações top-level container.
        menu.addItem(item = new ItemMenu("Configurações", imagem("configuracoes/configuracoes"), imagem("configuracoes/configuracoes_on"), 0));

        item.addItem(new ItemMenu("Geral", imagem("configuracoes/geral_config"), imagem("configuracoes/geral_config_on"), Geral.getModuloAcesso()));
        item.addItem(new ItemMenu("Estação", imagem("configuracoes/config_estacao"), imagem("configuracoes/config_estacao_on"), Estacao.getModuloAcesso()));
        item.addItem(new ItemMenu("Estações", imagem("configuracoes/config_estacoes"), imagem("configuracoes/config_estacoes_on"), Estacoes.getModuloAcesso()));

        // Usuários group with code 500500000; the code is not used for visibility because the
        // group has children.
        item.addItem(grupo = new ItemMenu("Usuários", imagem("configuracoes/p_usuario"), imagem("configuracoes/p_usuario_on"), 500500000));
        grupo.addItem(new ItemMenu(montarHTML("Tipo de", "usuário"), imagem("configuracoes/tipo_usuario"), imagem("configuracoes/tipo_usuario_on"), TipoUsuario.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Usuário", imagem("configuracoes/cad_usuario"), imagem("configuracoes/cad_usuario_on"), Usuario.getModuloAcesso()));

        // Administração group: SQL console, deleted requisitions, audit log, model printing and
        // error logs.
        item.addItem(grupo = new ItemMenu("Administração", imagem("configuracoes/administracao"), imagem("configuracoes/administracao_on"), 0));
        grupo.addItem(new ItemMenu("Console SQL", imagem("configuracoes/console_sql"), imagem("configuracoes/console_sql_on"), ConsoleSQL.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Requisições", "excluídas"), imagem("configuracoes/requisicoes_excluidas"), imagem("configuracoes/requisicoes_ecxluidas_on"), RequisicaoExcluida.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Auditoria", "de log"), imagem("configuracoes/log_audit"), imagem("configuracoes/log_audit_on"), AuditoriaLog.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Impressão", "de modelos"), imagem("configuracoes/impressao_modelos"), imagem("configuracoes/impressao_modelos_on"), ImprimirLayoutExame.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Visualizar", "logs de erro"), imagem("configuracoes/log_erros"), imagem("configuracoes/log_erros_on"), ConsultaErroParada.getModuloAcesso()));

        // Financeiro top level; its Faturamento group comes first.
        menu.addItem(item = new ItemMenu("Financeiro", imagem("financeiro/p_financeiro"), imagem("financeiro/p_financeiro_on"), 0));

        item.addItem(grupo = new ItemMenu("Faturamento", imagem("financeiro/cons_faturamento"), imagem("financeiro/cons_faturamento_on"), 0));
        grupo.addItem(new ItemMenu("Exames", imagem("financeiro/cons_fat_exm"), imagem("financeiro/cons_fat_exm_on"), FaturaExames.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Faturamento", "por Lote"), imagem("financeiro/faturamento_lote"), imagem("financeiro/faturamento_lote_on"), FaturaLote.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Conferência", imagem("financeiro/cons_req_faturadas"), imagem("financeiro/cons_req_faturadas_on"), ConferenciaFatura.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Estorno", imagem("financeiro/estorno_fatura"), imagem("financeiro/estorno_fatura_on"), EstornoFatura.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Reimpressão", "de Fatura"), imagem("financeiro/reimpressao-fatura"), imagem("financeiro/reimpressao-fatura_on"), ReimprimirFatura.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Conferência", "de Guias"), imagem("financeiro/conferencia_guia"), imagem("financeiro/conferencia_guia_on"), ConferenciaGuias.getModuloAcesso()));
        // Pessoa Jurídica invoice entries: issue, estorno or cancelamento, and reprint, each with
        // its own class.
        grupo.addItem(new ItemMenu(montarHTML("Nota Fiscal de", "Pessoa Jurídica"), imagem("financeiro/imprimir_nota_fiscal"), imagem("financeiro/imprimir_nota_fiscal_on"), NotaFiscalSaida.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Estorno/", "Cancelamento", "de Nota Fiscal", "de Pessoa Jurídica"), imagem("financeiro/estorno_cancelamento_nf"), imagem("financeiro/estorno_cancelamento_nf_on"), EstornoCancelamentoNota.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Reimprimir", "Nota Fiscal de", "Pessoa Jurídica"), imagem("financeiro/reimprimir_nota_juridica"), imagem("financeiro/reimprimir_nota_juridica_on"), ImprimirNotaFiscal.getModuloAcesso()));
        // Pessoa Física invoice entries; the estorno entry's two icons come from different names.
        grupo.addItem(new ItemMenu(montarHTML("Nota Fiscal de", "Pessoa Física"), imagem("financeiro/nota_fiscal_fisica"), imagem("financeiro/nota_fiscal_fisica_on"), ImprimirNotaFiscalPessoaFisica.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Estorno/", "Cancelamento", "de Nota Fiscal", "de Pessoa Física"), imagem("financeiro/estorno_cancelamento_nf"), imagem("financeiro/estorno_cancelamento_nf_fisica_on"), EstornoCancelamentoNotaFiscalPessoaFisica.getModuloAcesso()));
        // The two Empresa invoice entries are flagged for clinic and veterinary branches.
        grupo.addItem(opcao = new ItemMenu(montarHTML("Nota Fiscal para", "Empresa"), imagem("financeiro/nota_fiscal_empresa"), imagem("financeiro/nota_fiscal_empresa_on"), ImprimirNotaFiscalEmpresa.getModuloAcesso()));
        opcao.setOcultarSeFilialClinicas(true);
        opcao.setOcultarSeFilialVeterinaria(true);
        grupo.addItem(opcao = new ItemMenu(montarHTML("Estorno/", "Cancelamento", "de Nota Fiscal", "para Empresa"), imagem("financeiro/estorno_cancelamento_nf_empresa"), imagem("financeiro/estorno_cancelamento_nf_empresa_on"), EstornoCancelamentoNotaFiscalEmpresa.getModuloAcesso()));
        opcao.setOcultarSeFilialClinicas(true);
        opcao.setOcultarSeFilialVeterinaria(true);
        // Auditoria IPERGS is flagged with setOcultarSeFilialAlimentos(true).
        grupo.addItem(opcao = new ItemMenu(montarHTML("Auditoria", "IPERGS"), imagem("financeiro/auditoria_ipergs"), imagem("financeiro/auditoria_ipergs_on"), AuditoriaIPERGS.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        grupo.addItem(new ItemMenu("Comissão", imagem("financeiro/comissao"), imagem("financeiro/comissao_on"), Comissao.getModuloAcesso()));
        // Exportar Faturas is flagged for clinic and veterinary branches and uses one icon name
        // for both images.
        grupo.addItem(opcao = new ItemMenu("Exportar Faturas", imagem("financeiro/exportar_fatura"), imagem("financeiro/exportar_fatura"), ExportarFaturas.getModuloAcesso()));
        opcao.setOcultarSeFilialClinicas(true);
        opcao.setOcultarSeFilialVeterinaria(true);
        // Second item with ConsultaStatusAutorizacao.getAcessoRecepcao(), under Financeiro;
        // getTela opens the same screen for either copy.
        grupo.addItem(new ItemMenu(montarHTML("Consulta Status", "Autorização"), imagem("consultas/cons_status_autorizacao"), imagem("consultas/cons_status_autorizacao_on"), ConsultaStatusAutorizacao.getAcessoRecepcao()));
        // Movimento group for lançamentos, transfers, receber/pagar and baixas.
        item.addItem(grupo = new ItemMenu("Movimento", imagem("financeiro/p_movimento"), imagem("financeiro/p_movimento_on"), 0));
        grupo.addItem(new ItemMenu("Lançamentos", imagem("financeiro/lanc_financeiro"), imagem("financeiro/lanc_financeiro_on"), Lancamento.getModuloAcesso()));

        grupo.addItem(new ItemMenu("Conciliação", imagem("financeiro/concil_lancamento"), imagem("financeiro/concil_lancamento_on"), Conciliacao.getModuloAcesso()));
        // Cancelamento serves three entries: index 1 cancels lançamentos, 2 is the estorno of
        // lançamentos and 3, a few entries below, the estorno of transfers between accounts;
        // getTela passes the same index.
        grupo.addItem(new ItemMenu(montarHTML("Cancelamento de", "Lançamentos"), imagem("financeiro/cancela_lancamento"), imagem("financeiro/cancela_lancamento_on"), Cancelamento.getModuloAcesso(1)));
        grupo.addItem(new ItemMenu(montarHTML("Estorno de", "Lançamentos"), imagem("financeiro/estorno_lancamento"), imagem("financeiro/estorno_lancamento_on"), Cancelamento.getModuloAcesso(2)));
        // The four transfer entries share one icon but each has its own class and access code.
        grupo.addItem(new ItemMenu(montarHTML("Transferência", "entre Contas"), imagem("financeiro/transf_conta"), imagem("financeiro/transf_conta_on"), TransferenciaConta.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Transferência", "de Pagamentos"), imagem("financeiro/transf_conta"), imagem("financeiro/transf_conta_on"), TransferenciaPagamento.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Transferência", "de Caixa"), imagem("financeiro/transf_conta"), imagem("financeiro/transf_conta_on"), TransferenciaCaixa.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Transferência", "entre Filiais"), imagem("financeiro/transf_conta"), imagem("financeiro/transf_conta_on"), TransferenciaEntreFiliais.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Estorno de", "Transferências", "entre Contas"), imagem("financeiro/cancel_conciliacao"), imagem("financeiro/cancel_conciliacao_on"), Cancelamento.getModuloAcesso(3)));
        grupo.addItem(new ItemMenu("Receber/Pagar", imagem("financeiro/rec_pag"), imagem("financeiro/rec_pag_on"), ReceberPagar.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Baixa", imagem("financeiro/baixa"), imagem("financeiro/baixa_on"), Baixa.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Estorno", "de Baixa"), imagem("financeiro/estorno_baixa"), imagem("financeiro/estorno_baixa_on"), EstornoBaixa.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Protesto", "de Títulos"), imagem("financeiro/protesto_titulos"), imagem("financeiro/protesto_titulos_on"), ProtestoTitulos.getModuloAcesso()));
        // Renegociação subgroup with code 0 holding the agrupamento and parcelamento entries.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Renegociação", "de Receber/Pagar"), imagem("financeiro/p_movimento"), imagem("financeiro/p_movimento_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Agrupamento", "de Receber/Pagar"), imagem("financeiro/agrupamento_receber_pagar"), imagem("financeiro/agrupamento_receber_pagar_on"), AgrupamentoReceberPagar.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Parcelamento", "de Receber/Pagar"), imagem("financeiro/parcelamento_receber_pagar"), imagem("financeiro/parcelamento_receber_pagar_on"), ParcelamentoReceberPagar.getModuloAcesso()));

        // Contrassenha has two entries: the no-argument getter for exames and getModuloAcesso(1)
        // for pagamento mínimo, built as new Contrassenha() and new Contrassenha(1).
        item.addItem(new ItemMenu(montarHTML("Contrassenha", "de Exames"), imagem("financeiro/contra_senha"), imagem("financeiro/contra_senha_on"), Contrassenha.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Contrassenha", "de Pagamento", "Mínimo"), imagem("financeiro/contra_senha"), imagem("financeiro/contra_senha_on"), Contrassenha.getModuloAcesso(1)));

        // Estoque top level with Cotação, Pedido and Almoxarifado groups in that order.
        menu.addItem(item = new ItemMenu("Estoque", imagem("estoque/p_estoque"), imagem("estoque/p_estoque_on"), 0));
        item.addItem(grupo = new ItemMenu("Cotação", imagem("estoque/p_cotacao"), imagem("estoque/p_cotacao_on"), 0));
        grupo.addItem(new ItemMenu("Solicitar Cotação", imagem("estoque/solicitar_cotacao"), imagem("estoque/solicitar_cotacao_on"), SolicitarCotacao.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Abrir Cotação", imagem("estoque/abrir_cotacao"), imagem("estoque/abrir_cotacao_on"), AbrirCotacao.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Incluir Preços", imagem("estoque/incluir_precos"), imagem("estoque/incluir_precos_on"), IncluirPrecos.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Finalizar Cotação", imagem("estoque/finalizar_cotacao"), imagem("estoque/finalizar_cotacao_on"), FinalizarCotacao.getModuloAcesso()));
        // Pedido group: purchase order, purchase authorisation, entry invoice, financial
        // authorisation and entry-invoice cancellation.
        item.addItem(grupo = new ItemMenu("Pedido", imagem("estoque/p_estoque_pedido"), imagem("estoque/p_estoque_pedido_on"), 0));
        grupo.addItem(new ItemMenu("Pedido de Compra", imagem("estoque/pedido_compra"), imagem("estoque/pedido_compra_on"), PedidoCompra.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Autorização", "de Compra"), imagem("estoque/autorizacao_compra"), imagem("estoque/autorizacao_compra_on"), AutorizacaoCompra.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Nota Fiscal", "de Entrada"), imagem("estoque/nota_fiscal_entrada"), imagem("estoque/nota_fiscal_entrada_on"), NotaFiscalEntrada.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Autorização", "Financeira"), imagem("estoque/autorizacao_financeira"), imagem("estoque/autorizacao_financeira_on"), AutorizacaoFinanceira.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Cancelamento de", "Nota Fiscal", "de Entrada"), imagem("estoque/cancelamento_nf_entrada"), imagem("estoque/cancelamento_nf_entrada_on"), CancelamentoNotaEntrada.getModuloAcesso()));
        // Almoxarifado group with thirteen leaves.
        item.addItem(grupo = new ItemMenu("Almoxarifado", imagem("estoque/p_estoque_almoxarifado"), imagem("estoque/p_estoque_almoxarifado_on"), 0));
        grupo.addItem(new ItemMenu(montarHTML("Requisição", "de Material"), imagem("estoque/requisicao_material"), imagem("estoque/requisicao_material_on"), RequisicaoMaterial.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Transferência", "entre Estoques"), imagem("estoque/transferencia_entre_estoques"), imagem("estoque/transferencia_entre_estoques_on"), TransferenciaEstoque.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Conferência", "de Transferência"), imagem("estoque/conferencia_transferencia"), imagem("estoque/conferencia_transferencia_on"), ConferenciaTransferencia.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Conferência", "de Entrada"), imagem("estoque/conferencia_entrada"), imagem("estoque/conferencia_entrada_on"), ConferenciaEntrada.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Estorno", "de Conferência", "de Entrada"), imagem("estoque/estorno_conferencia_entrada"), imagem("estoque/estorno_conferencia_entrada_on"), EstornoConferenciaEntrada.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Requisição", "de Material", "para Kit"), imagem("estoque/req_material_kit"), imagem("estoque/req_material_kit_on"), RequisicaoMaterialKits.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Montagem", "de Kit"), imagem("estoque/montagem_kit"), imagem("estoque/montagem_kit_on"), MontagemKit.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Conferência", "de Estoque"), imagem("estoque/conferencia_estoque"), imagem("estoque/conferencia_estoque_on"), ConferenciaEstoque.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Manutenção", "de Estoque"), imagem("estoque/manutencao_estoque"), imagem("estoque/manutencao_estoque_on"), ManutencaoEstoque.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Patrimônios"), imagem("estoque/patrimonio"), imagem("estoque/patrimonio_on"), Patrimonios.getModuloAcesso()));
        // The caption's second argument begins with a space, " de Etiquetas", and montarHTML keeps
        // it as given.
        grupo.addItem(new ItemMenu(montarHTML("Impressão", " de Etiquetas"), imagem("estoque/impressao_etiquetas"), imagem("estoque/impressao_etiquetas_on"), EtiquetaEstoque.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Estorno de", "Transferência", "entre Estoques"), imagem("estoque/estorno_transferencia_entre_estoques"), imagem("estoque/estorno_transferencia_entre_estoques_on"), EstornoTransferenciaEstoque.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Abertura", "e fechamento", "de lotes"), imagem("estoque/abertura_lote"), imagem("estoque/abertura_lote_on"), AberturaFechamentoLote.getModuloAcesso()));

        // Consultas top level.
        menu.addItem(item = new ItemMenu("Consultas", imagem("consultas/p_consultas"), imagem("consultas/p_consultas_on"), 0));
        item.addItem(grupo = new ItemMenu("Faturamento", imagem("consultas/cons_faturamento"), imagem("consultas/cons_faturamento_on"), 0));
        grupo.addItem(new ItemMenu("Exames", imagem("consultas/cons_fat_exm"), imagem("consultas/cons_fat_exm_on"), ConsultaFaturaExames.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Faturamento", imagem("consultas/cons_req_faturadas"), imagem("consultas/cons_req_faturadas_on"), ConsultaFaturamento.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Notas Fiscais", "de Saída", "por Cadastro"), imagem("consultas/consulta_nf_por_cadastro"), imagem("consultas/consulta_nf_por_cadastro_on"), NotaFiscalCadastro.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Nota Fiscal", "de Saída"), imagem("consultas/consulta_fat_nf"), imagem("consultas/consulta_fat_nf_on"), NotaFiscalConsulta.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu("Financeiro", imagem("consultas/p_financeiro"), imagem("consultas/p_financeiro_on"), 0));
        grupo.addItem(new ItemMenu("Caixa", imagem("consultas/finan_caixa"), imagem("consultas/finan_caixa_on"), ConsultaCaixa.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu("Estoque", imagem("consultas/p_consulta_estoque"), imagem("consultas/p_consulta_estoque_on"), 0));
        grupo.addItem(new ItemMenu(montarHTML("Verificação", "de Estoque"), imagem("consultas/consulta-verificacao_estoque"), imagem("consultas/consulta-verificacao_estoque_on"), VerificacaoEstoque.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Histórico", "de Material"), imagem("consultas/historico_material"), imagem("consultas/historico_material_on"), HistoricoMaterial.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Notas Fiscais", "de Entrada", "por Fornecedor"), imagem("consultas/consulta_nf_entrada"), imagem("consultas/consulta_nf_entrada_on"), ConsultaNotaFiscalEntradaFornecedor.getModuloAcesso()));
        // Gráficos group. Its Analíticos and Mensagens subgroups come first, then leaves added
        // directly on grupo.
        item.addItem(grupo = new ItemMenu("Gráficos", imagem("consultas/cons_graficos"), imagem("consultas/cons_graficos_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Analíticos", imagem("consultas/menu_grafico_analiticos"), imagem("consultas/menu_grafico_analiticos_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Orçamentos", "solicitados"), imagem("consultas/orcamento_solicitado"), imagem("consultas/orcamento_solicitado_on"), RequisicaoPorOrcamento.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado por", "coleta", "detalhada", "anual"), imagem("consultas/grafico_acumulado_por_coleta_detalhada_anual"), imagem("consultas/grafico_acumulado_por_coleta_detalhada_anual_on"), GraficoColetaDetalhadaAnual.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Mensagens", imagem("consultas/menu_mensagens_consultas"), imagem("consultas/menu_mensagens_consultas_on"), 0));
        // ConsultaEnvioSms index 0 lists sends by type and 1 by situation; getTela builds new
        // ConsultaEnvioSms with the same index.
        subgrupo.addItem(new ItemMenu(montarHTML("Envio de SMS", "por tipo"), imagem("consultas/sms_tipo"), imagem("consultas/sms_tipo_on"), ConsultaEnvioSms.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Envio de SMS", "por situação"), imagem("consultas/sms_situacao"), imagem("consultas/sms_situacao_on"), ConsultaEnvioSms.getModuloAcesso(1)));
        // After the subgroups, leaves go back onto grupo.
        grupo.addItem(new ItemMenu(montarHTML("Total requisição", " por valor", "recebido"), imagem("consultas/cons_graficos_tot_req_valor"), imagem("consultas/cons_graficos_tot_req_valor_on"), TotalPorRecebido.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Requisições", " por convênio"), imagem("consultas/cons_grafico_req_convenio"), imagem("consultas/cons_grafico_req_convenio_on"), RequisicaoPorConvenio.getModuloAcesso()));
        // Alternative caption for the coletador view; its icon names have no folder prefix.
        grupo.addItem(new ItemMenu(montarHTML("Requisições", "por médico"), imagem("consultas/cons_grafico_req_medico"), imagem("consultas/cons_grafico_req_medico_on"), RequisicaoPorMedico.getModuloAcesso(), montarHTML("Requisições", "por coletador"), imagem("cons_grafico_req_convenio"), imagem("cons_grafico_req_convenio_on")));
        grupo.addItem(new ItemMenu(montarHTML("Requisições", " por hora"), imagem("consultas/cons_grafico_req_hora"), imagem("consultas/cons_grafico_req_hora_on"), RequisicaoPorHora.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Requisições", " por Dia"), imagem("consultas/cons_grafico_req_dia"), imagem("consultas/cons_grafico_req_dia_on"), RequisicaoPorDia.getModuloAcesso()));
        // PercentualExameRealizado index 1 becomes TIPO_REALIZADOS and index 2 TIPO_SOLICITADOS in
        // getTela.
        grupo.addItem(new ItemMenu(montarHTML("Percentual", "de exames", "realizados"), imagem("consultas/percentual_exames_realizados"), imagem("consultas/percentual_exames_realizados_on"), PercentualExameRealizado.getModuloAcesso(1)));
        grupo.addItem(new ItemMenu(montarHTML("Percentual", "de exames", "solicitados"), imagem("consultas/percentual_exames_solicitados"), imagem("consultas/percentual_exames_solicitados_on"), PercentualExameRealizado.getModuloAcesso(2)));
        grupo.addItem(new ItemMenu(montarHTML("Exames", "por médico"), imagem("consultas/cons_exames_por_medico"), imagem("consultas/cons_exames_por_medico_on"), ExamesPorMedico.getModuloAcesso(), montarHTML("Exames", "por coletador"), imagem("cons_grafico_req_convenio"), imagem("cons_grafico_req_convenio_on")));
        grupo.addItem(new ItemMenu(montarHTML("Pacientes", "por bairro"), imagem("consultas/grafico_pac_bairro"), imagem("consultas/grafico_pac_bairro_on"), PacientesPorBairro.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Pacientes", "por cidade"), imagem("consultas/grafico_pac_cidade"), imagem("consultas/grafico_pac_cidade_on"), PacientesPorCidade.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Pacientes", " por indicação"), imagem("consultas/grafico_pac_indicacao"), imagem("consultas/grafico_pac_indicacao_on"), PacientesPorIndicacao.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Pacientes", " por empresa"), imagem("consultas/grafico_pac_empresa"), imagem("consultas/grafico_pac_empresa_on"), PacientesPorEmpresa.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Exames", "por coleta"), imagem("consultas/grafico_acumulado_coleta"), imagem("consultas/grafico_acumulado_coleta_on"), AcumuladoColetaExame.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Exames", "com recoleta"), imagem("consultas/grafico_acumulado_recoleta"), imagem("consultas/grafico_acumulado_recoleta_on"), ExamesRecoleta.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Exames", "realizados", "em atraso"), imagem("consultas/cons_grafico_atraso"), imagem("consultas/cons_grafico_atraso_on"), ExamesRealizadosAtraso.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Exames", "realizados", "por setor"), imagem("consultas/realizados_setor"), imagem("consultas/realizados_setor_on"), ExameRealizadoPorSetor.getModuloAcesso()));
        // Five-line caption, one word per line; the class lives in the gráficos package despite
        // its report name.
        grupo.addItem(new ItemMenu(montarHTML("Quantidade", "de", "exames", "por", "requisição"), imagem("consultas/quantidade_requisicao"), imagem("consultas/quantidade_requisicao_on"), RelatorioQuantidadeExamePorRequisicao.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Pesquisa", "de", "fornecedor"), imagem("consultas/pesquisa_fornecedor"), imagem("consultas/pesquisa_fornecedor_on"), PesquisaFornecedor.getModuloAcesso()));
        // Recepção consultations: requisitions and the promise monitor.
        item.addItem(grupo = new ItemMenu("Recepção", imagem("consultas/p_consulta_recepcao"), imagem("consultas/p_consulta_recepcao_on"), 0));
        grupo.addItem(new ItemMenu("Requisições", imagem("consultas/consulta_requisicao"), imagem("consultas/consulta_requisicao_on"), ConsultaRequisicoes.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Monitor de", "Promessas"), imagem("consultas/consulta_monitor_promessa"), imagem("consultas/consulta_monitor_promessa_on"), MonitorPromessa.getModuloAcesso()));
        // Triagem consultations: a Soroteca subgroup holding one leaf, then two leaves on grupo.
        item.addItem(grupo = new ItemMenu("Triagem", imagem("consultas/triagem"), imagem("consultas/triagem_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Soroteca", imagem("consultas/soroteca"), imagem("consultas/soroteca_on"), 0));
        subgrupo.addItem(opcao = new ItemMenu("Soroteca", imagem("consultas/soroteca"), imagem("consultas/soroteca_on"), ConsultaSoroteca.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Previsão", "de recebimento", "de materiais"), imagem("consultas/previsao_material"), imagem("consultas/previsao_material_on"), PrevisaoRecebimentoMaterial.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Materiais Enviados", imagem("consultas/consulta_material"), imagem("consultas/consulta_material"), ConsultaMaterialEnviado.getModuloAcesso()));

        // Relatórios top level. Its Cadastros group mirrors the cadastro menu with report classes.
        menu.addItem(item = new ItemMenu("Relatórios", imagem("relatorios/p_relatorios"), imagem("relatorios/p_relatorios_on"), 0));
        item.addItem(grupo = new ItemMenu("Cadastros", imagem("relatorios/rel_cadastros"), imagem("relatorios/rel_cadastros_on"), 0));
        grupo.addItem(new ItemMenu("Cidades", imagem("relatorios/rel_cidade"), imagem("relatorios/rel_cidade_on"), RelatorioCidades.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Bairros", imagem("relatorios/rel_bairro"), imagem("relatorios/rel_bairro_on"), RelatorioBairros.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Coletas", imagem("relatorios/rel_local_coleta"), imagem("relatorios/rel_local_coleta_on"), RelatorioColetas.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Destinos", imagem("relatorios/rel_destino"), imagem("relatorios/rel_destino_on"), RelatorioDestinos.getModuloAcesso(), "Modalidades", imagem("relatorios/rel_modalidade"), imagem("relatorios/rel_modalidade_on")));
        grupo.addItem(opcao = new ItemMenu("Alas", imagem("relatorios/rel_ala"), imagem("relatorios/rel_ala_on"), RelatorioAlas.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        grupo.addItem(opcao = new ItemMenu(montarHTML("Unidades", "de saúde"), imagem("relatorios/rel_unidadesaude"), imagem("relatorios/rel_unidadesaude_on"), RelatorioUnidadeSaude.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        grupo.addItem(new ItemMenu("Filiais", imagem("relatorios/rel_filial"), imagem("relatorios/rel_filial_on"), RelatorioFiliais.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Feriados", imagem("relatorios/rel_feriado"), imagem("relatorios/rel_feriado_on"), RelatorioFeriados.getModuloAcesso()));

        // Materiais report subgroup uses code 0, unlike the 101300000 of the cadastro group.
        grupo.addItem(subgrupo = new ItemMenu("Materiais", imagem("relatorios/rel_p_cad_material"), imagem("relatorios/rel_p_cad_material_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Tipo de", "material"), imagem("relatorios/rel_tipo_material"), imagem("relatorios/rel_tipo_material_on"), RelatorioTipoMateriais.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Unidade de", "medida"), imagem("relatorios/rel_unidade_medida"), imagem("relatorios/rel_unidade_medida_on"), RelatorioUnidadesMedida.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Material", imagem("relatorios/rel_material"), imagem("relatorios/rel_material_on"), RelatorioMateriais.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Ficha Ténica", imagem("relatorios/rel_cad_materiais_ficha_tecnica"), imagem("relatorios/rel_cad_materiais_ficha_tecnica_on"), RelatorioFichaTecnica.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Patrimônio", imagem("relatorios/rel_patrimonio"), imagem("relatorios/rel_patrimonio_on"), RelatorioPatrimonio.getModuloAcesso()));

        // Médicos report subgroup with the Coletadores alternative.
        grupo.addItem(subgrupo = new ItemMenu("Médicos", imagem("relatorios/rel_p_cad_medico"), imagem("relatorios/rel_p_cad_medico_on"), 0, "Coletadores", imagem("relatorios/rel_p_coletadores"), imagem("relatorios/rel_p_coletadores_on")));
        subgrupo.addItem(opcao = new ItemMenu("Especialidade", imagem("relatorios/rel_especialidades"), imagem("relatorios/rel_especialidades_on"), RelatorioEspecialidades.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        // RelatorioMedicos with TIPO_CADASTRO; the Mala direta entry uses TIPO_MALADIRETA, and
        // getTela builds each with its own type.
        subgrupo.addItem(new ItemMenu("Médico", imagem("relatorios/rel_medico"), imagem("relatorios/rel_medico_on"), RelatorioMedicos.getModuloAcesso(RelatorioMedicos.TIPO_CADASTRO), "Coletador", imagem("relatorios/rel_coletador"), imagem("rel_coletador_on")));
        grupo.addItem(subgrupo = new ItemMenu("Convênios", imagem("relatorios/rel_p_cad_convenio"), imagem("relatorios/rel_p_cad_convenio_on"), 0));
        subgrupo.addItem(new ItemMenu("Prioridade", imagem("relatorios/rel_prioridade"), imagem("relatorios/rel_prioridade_on"), RelatorioPrioridades.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Tabela de", "preços"), imagem("relatorios/rel_tab_preco"), imagem("relatorios/rel_tab_preco_on"), RelatorioTabelaPrecos.getModuloAcesso()));
        // RelatorioConvenios with TIPO_CADASTRO; its mala direta variant is further down.
        subgrupo.addItem(new ItemMenu("Convênio", imagem("relatorios/rel_convenio"), imagem("relatorios/rel_convenio_on"), RelatorioConvenios.getModuloAcesso(RelatorioConvenios.TIPO_CADASTRO)));
        subgrupo.addItem(new ItemMenu(montarHTML("Convênio", "por rota"), imagem("relatorios/rel_convenio_rota"), imagem("relatorios/rel_convenio_rota_on"), RelatorioConveniosPorRota.getModuloAcesso()));
        // Exames reports: a Medicamentos sub-subgroup, leaves, then Agrupamentos and Preços
        // sub-subgroups.
        grupo.addItem(subgrupo = new ItemMenu("Exames", imagem("relatorios/rel_p_cad_exames"), imagem("relatorios/rel_p_cad_exames_on"), 0));
        // subsubgrupo is the fourth nesting level; the Medicamentos report group and both its
        // leaves carry setOcultarSeFilialAlimentos(true).
        subgrupo.addItem(subsubgrupo = new ItemMenu("Medicamentos", imagem("relatorios/rel_p_medicamento"), imagem("relatorios/rel_p_medicamento_on"), 0));
        subsubgrupo.setOcultarSeFilialAlimentos(true);
        subsubgrupo.addItem(opcao = new ItemMenu(montarHTML("Princípio", "ativo"), imagem("relatorios/rel_principio"), imagem("relatorios/rel_principio_on"), RelatorioPrincipios.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        subsubgrupo.addItem(opcao = new ItemMenu("Medicamento", imagem("relatorios/rel_medicamento"), imagem("relatorios/rel_medicamento_on"), RelatorioMedicamentos.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        // Back on subgrupo, the Exames report group.
        subgrupo.addItem(new ItemMenu("Situação", imagem("relatorios/rel_situacao"), imagem("relatorios/rel_situacao_on"), RelatorioSituacoes.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Setor", imagem("relatorios/rel_setor"), imagem("relatorios/rel_setor_on"), RelatorioSetores.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Metodologia", imagem("relatorios/rel_metodologia"), imagem("relatorios/rel_metodologia_on"), RelatorioMetodologias.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Tipo de", "material coletado"), imagem("relatorios/rel_tipo_mat_coleta"), imagem("relatorios/rel_tipo_mat_coleta_on"), RelatorioTipoMaterialColetado.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Material", "coletado"), imagem("relatorios/rel_mat_coleta"), imagem("relatorios/rel_mat_coleta_on"), RelatorioMateriaisColetados.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Recipiente", imagem("relatorios/rel_recipiente"), imagem("relatorios/rel_recipiente_on"), RelatorioRecipientes.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Histórico", imagem("relatorios/rel_historico"), imagem("relatorios/rel_historico_on"), RelatorioHistoricos.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Grupo", imagem("relatorios/rel_sus"), imagem("relatorios/rel_sus_on"), RelatorioGrupos.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Prazo de", "entrega"), imagem("relatorios/rel_prazo_entrega"), imagem("relatorios/rel_prazo_entrega_on"), RelatorioPrazosEntrega.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Modelo", imagem("relatorios/rel_lay-out"), imagem("relatorios/rel_lay-out_on"), RelatorioModelos.getModuloAcesso()));
        // Interface reports get the explicit false flag, as the Exames por Interface entry does
        // below.
        subgrupo.addItem(opcao = new ItemMenu("Interface", imagem("relatorios/rel_p_interfac"), imagem("relatorios/rel_p_interfac_on"), RelatorioInterfaces.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(false);
        subgrupo.addItem(new ItemMenu("Exame", imagem("relatorios/rel_exames"), imagem("relatorios/rel_exames_on"), RelatorioExames.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Recipientes", "por Exame"), imagem("relatorios/rel_recip_exames"), imagem("relatorios/rel_recip_exames_on"), RelatorioExamesRecipientes.getModuloAcesso()));
        subgrupo.addItem(opcao = new ItemMenu(montarHTML("Exames", "por Interface"), imagem("relatorios/rel_exames_interface"), imagem("rel_exames_interface_on"), RelatorioExamesInterfaces.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(false);
        subgrupo.addItem(new ItemMenu(montarHTML("Exames", "por Apoio"), imagem("relatorios/rel_exames_apoio"), imagem("relatorios/rel_exames_apoio_on"), RelatorioExamesApoiados.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames", "por Operadora", "de Saúde"), imagem("relatorios/rel_exames_operadora"), imagem("relatorios/rel_exames_operadora_on"), RelatorioExamesOperadoraSaude.getModuloAcesso()));
        // Agrupamentos report sub-subgroup with the three agrupamento reports.
        subgrupo.addItem(subsubgrupo = new ItemMenu("Agrupamentos", imagem("relatorios/rel_agrupamentos"), imagem("relatorios/rel_agrupamentos_on"), 0));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Exames/", "Faturamento"), imagem("relatorios/rel_exm_faturamento"), imagem("relatorios/rel_exm_faturamento_on"), RelatorioAgrupaFaturamento.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Exames/", "Requisição"), imagem("relatorios/rel_exm_requisicao"), imagem("relatorios/rel_exm_requisicao_on"), RelatorioAgrupaRequisicao.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Exames/", "Situação"), imagem("relatorios/rel_exm_situacao"), imagem("relatorios/rel_exm_situacao_on"), RelatorioAgrupaSituacao.getModuloAcesso()));

        subgrupo.addItem(new ItemMenu("Lab. Externo", imagem("relatorios/rel_p_externo"), imagem("relatorios/rel_p_externo_on"), RelatorioLabExternos.getModuloAcesso()));
        // Preços sub-subgroup. Its three codes reappear under Relatórios > Laboratório Apoio >
        // Exames, so a code search returns these copies first.
        subgrupo.addItem(subsubgrupo = new ItemMenu("Preços", imagem("relatorios/rel_menu_tab_preco"), imagem("relatorios/rel_menu_tab_preco_on"), 0));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Tabela", "de preços"), imagem("relatorios/rel_tab_preco"), imagem("relatorios/rel_tab_preco_on"), RelatorioTabelaPreco.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Tabela", "de preços", "para convênio"), imagem("relatorios/rel_tab_preco_convenio"), imagem("relatorios/rel_tab_preco_convenio_on"), RelatorioTabelaPrecoConvenio.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Tabela", "de preços", "por exames"), imagem("relatorios/rel_tab_preco_exame"), imagem("relatorios/rel_tab_preco_exame_on"), RelatorioTabelaPrecoExame.getModuloAcesso()));
        // CID-10 report goes straight under grupo, the Cadastros reports level, flagged for food
        // branches.
        grupo.addItem(opcao = new ItemMenu("CID-10", imagem("relatorios/rel_cad_cid10"), imagem("relatorios/rel_cad_cid10_on"), RelatorioCID10.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(true);
        // Financeiro cadastro reports, starting with a Contas sub-subgroup.
        grupo.addItem(subgrupo = new ItemMenu("Financeiro", imagem("relatorios/rel_p_financeiro"), imagem("relatorios/rel_p_financeiro_on"), 0));
        subgrupo.addItem(subsubgrupo = new ItemMenu("Contas", imagem("relatorios/p_rel_contas"), imagem("relatorios/p_rel_contas_on"), 0));
        subsubgrupo.addItem(new ItemMenu("Banco", imagem("relatorios/rel_banco"), imagem("relatorios/rel_banco_on"), RelatorioBancos.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu("Agência", imagem("relatorios/rel_agencia"), imagem("relatorios/rel_agencia_on"), RelatorioAgencias.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Histórico", "padrão"), imagem("relatorios/rel_hist_padrao"), imagem("relatorios/rel_hist_padrao_on"), RelatorioHistoricosPadrao.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu("Contas", imagem("relatorios/rel_contas"), imagem("relatorios/rel_contas_on"), RelatorioContas.getModuloAcesso()));
        // Back on subgrupo, Financeiro cadastro reports.
        subgrupo.addItem(new ItemMenu(montarHTML("Forma", "de pagamento"), imagem("relatorios/rel_forma_de_pagamento"), imagem("relatorios/rel_forma_de_pagamento"), RelatorioFormaPagamento.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Plano", "de contas"), imagem("relatorios/rel_plano_contas"), imagem("relatorios/rel_plano_contas_on"), RelatorioPlanos.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Centro", "de custos"), imagem("relatorios/rel_centro_de_custo"), imagem("relatorios/rel_centro_de_custo"), RelatorioCentroCusto.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Motivo", "de Cancelamento"), imagem("relatorios/rel_motivo_de_cancelamento"), imagem("relatorios/rel_motivo_de_cancelamento_on"), RelatorioMotivoCancelamento.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Serie", imagem("relatorios/rel_serie"), imagem("relatorios/rel_serie_on"), RelatorioSeries.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Serviço", imagem("relatorios/rel_servico"), imagem("relatorios/rel_servico_on"), RelatorioServico.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Origem", imagem("relatorios/rel_exames_solicitados_origem"), imagem("relatorios/rel_exames_solicitados_origem_on"), RelatorioOrigem.getModuloAcesso()));

        // RelatorioEntidades takes the cadastro type and one of seven entity types; getTela tests
        // each pair and passes the same pair to the constructor.
        grupo.addItem(new ItemMenu("Empresa", imagem("relatorios/rel_cad_fornecedor"), imagem("relatorios/rel_cad_fornecedor_on"), RelatorioEntidades.getModuloAcesso(RelatorioEntidades.TIPO_CADASTRO, RelatorioEntidades.TIPO_ENTIDADE_EMPRESA)));
        grupo.addItem(new ItemMenu("Fornecedores", imagem("relatorios/rel_cad_fornecedor"), imagem("relatorios/rel_cad_fornecedor_on"), RelatorioEntidades.getModuloAcesso(RelatorioEntidades.TIPO_CADASTRO, RelatorioEntidades.TIPO_ENTIDADE_FORNECEDOR)));
        grupo.addItem(new ItemMenu("Funcionários", imagem("relatorios/rel_cad_funcionario"), imagem("relatorios/rel_cad_funcionario_on"), RelatorioEntidades.getModuloAcesso(RelatorioEntidades.TIPO_CADASTRO, RelatorioEntidades.TIPO_ENTIDADE_FUNCIONARIO)));
        grupo.addItem(new ItemMenu("Coletadores", imagem("relatorios/rel_coletador"), imagem("relatorios/rel_coletador_on"), RelatorioEntidades.getModuloAcesso(RelatorioEntidades.TIPO_CADASTRO, RelatorioEntidades.TIPO_ENTIDADE_COLETADOR)));
        grupo.addItem(new ItemMenu("Representantes", imagem("relatorios/rel_cad_representante"), imagem("relatorios/rel_cad_representante_on"), RelatorioEntidades.getModuloAcesso(RelatorioEntidades.TIPO_CADASTRO, RelatorioEntidades.TIPO_ENTIDADE_REPRESENTANTE)));
        grupo.addItem(new ItemMenu("Fiscais", imagem("relatorios/rel_cad_fiscal"), imagem("relatorios/rel_cad_fiscal_on"), RelatorioEntidades.getModuloAcesso(RelatorioEntidades.TIPO_CADASTRO, RelatorioEntidades.TIPO_ENTIDADE_FISCAL)));
        grupo.addItem(new ItemMenu("Responsáveis", imagem("relatorios/rel_cad_responsavel"), imagem("relatorios/rel_cad_responsavel_on"), RelatorioEntidades.getModuloAcesso(RelatorioEntidades.TIPO_CADASTRO, RelatorioEntidades.TIPO_ENTIDADE_RESPONSAVEL)));
        grupo.addItem(new ItemMenu(montarHTML("Procedência", "Não Conformidade"), imagem("relatorios/rel_procedencia"), imagem("relatorios/rel_procedencia_on"), RelatorioProcedenciaNaoConformidade.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Ação", "Não Conformidade"), imagem("relatorios/rel_acao_nao_conforme"), imagem("relatorios/rel_acao_nao_conforme_on"), RelatorioAcaoNaoConformidade.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Taxas"), imagem("relatorios/rel_taxa"), imagem("relatorios/rel_taxa_on"), RelatorioTaxa.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Usuários"), imagem("relatorios/cad_usuario"), imagem("relatorios/cad_usuario_on"), RelatorioUsuario.getModuloAcesso()));
        // Recepção reports.
        item.addItem(grupo = new ItemMenu("Recepção", imagem("relatorios/rel_p_recepcao"), imagem("relatorios/rel_p_recepcao_on"), 0));
        // Pacientes report with Empresas and Animal alternatives; subgrupo is assigned but the
        // entry stays a leaf.
        grupo.addItem(subgrupo = new ItemMenu("Pacientes", imagem("relatorios/rel_cad_paciente"), imagem("relatorios/rel_cad_paciente_on"), RelatorioPacientes.getModuloAcesso(RelatorioPacientes.TIPO_CADASTRO), "Empresas", imagem("rel_empresa"), imagem("rel_empresa_on"), "Animal", imagem("relatorios/rel_animal"), imagem("relatorios/rel_animal_on")));
        // Contatos and Último Atendimento each carry two alternatives, for empresa and animal.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Contatos", "por paciente"), imagem("relatorios/rel_contato_paciente"), imagem("relatorios/rel_contato_paciente_on"), RelatorioPacientesContatos.getModuloAcesso(), montarHTML("Contatos", "por empresa"), imagem("relatorios/rel_contato_empresa"), imagem("relatorios/rel_contato_empresa_on"), montarHTML("Contatos", "por animal"), imagem("relatorios/rel_contato_animal"), imagem("relatorios/rel_contato_animal_on")));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Último", "Atendimento", "por Paciente"), imagem("relatorios/rel_ultimo_paciente"), imagem("relatorios/rel_ultimo_paciente_on"), RelatorioPacienteExameRealizado.getModuloAcesso(), montarHTML("Último", "Atendimento", "por Empresa"), imagem("rel_ultimo_empresa"), imagem("rel_ultimo_empresa_on"), montarHTML("Último", "Atendimento", "por Animal"), imagem("rel_ultimo_animal"), imagem("rel_ultimo_animal_on")));
        grupo.addItem(new ItemMenu(montarHTML("Pacientes", "Atendidos"), imagem("relatorios/rel_atendimento_paciente"), imagem("relatorios/rel_atendimento_paciente_on"), RelatorioPacientesAtendidos.getModuloAcesso(), montarHTML("Empresas", "Atendidas"), imagem("relatorios/rel_atendimento_empresa"), imagem("relatorios/rel_atendimento_empresa_on"), montarHTML("Animais", "Atendidos"), imagem("relatorios/rel_atendimento_animal"), imagem("relatorios/rel_atendimento_animal_on")));
        grupo.addItem(new ItemMenu(montarHTML("Registro de contato", "com Pacientes"), imagem("relatorios/rel_registro_contato_com_pacientes"), imagem("relatorios/rel_registro_contato_com_pacientes_on"), RelatorioRegistroContatoPaciente.getModuloAcesso(), montarHTML("Empresas", "Atendidas"), imagem("relatorios/rel_atendimento_empresa"), imagem("relatorios/rel_atendimento_empresa_on"), montarHTML("Animais", "Atendidos"), imagem("relatorios/rel_atendimento_animal"), imagem("relatorios/rel_atendimento_animal_on")));
        // Requisition reports share one screen chosen by index: the code comes from
        // RelatorioRequisicoesService.getModuloAcesso(n) and getTela builds new
        // RelatorioRequisicoes(n). This group uses 1 to 11 and 13 to 19; 12 belongs to the Triagem
        // reports.
        grupo.addItem(subgrupo = new ItemMenu("Requisições", imagem("relatorios/rel_requisicao"), imagem("relatorios/rel_requisicao_on"), RelatorioRequisicoesService.getModuloAcesso(1)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "a coletar"), imagem("relatorios/rel_req_acoletar"), imagem("relatorios/rel_req_acoletar_on"), RelatorioRequisicoesService.getModuloAcesso(2)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "sem material"), imagem("relatorios/rel_req_sem_material"), imagem("relatorios/rel_req_sem_material_on"), RelatorioRequisicoesService.getModuloAcesso(3)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "para recoleta"), imagem("relatorios/rel_recoleta"), imagem("relatorios/rel_recoleta_on"), RelatorioRequisicoesService.getModuloAcesso(11)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "em repetição"), imagem("relatorios/rel_repeticao"), imagem("relatorios/rel_repeticao_on"), RelatorioRequisicoesService.getModuloAcesso(14)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "coletadas"), imagem("relatorios/rel_req_coletadas"), imagem("relatorios/rel_req_coletadas_on"), RelatorioRequisicoesService.getModuloAcesso(4)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "impressas"), imagem("relatorios/rel_requisicao_impressa"), imagem("relatorios/rel_requisicao_impressa_on"), RelatorioRequisicoesService.getModuloAcesso(8)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "para avisar"), imagem("relatorios/rel_requisicao_avisar"), imagem("relatorios/rel_requisicao_avisar_on"), RelatorioRequisicoesService.getModuloAcesso(9)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "entregues"), imagem("relatorios/rel_req_entregues"), imagem("relatorios/rel_req_entregues_on"), RelatorioRequisicoesService.getModuloAcesso(5)));
        // Sem pedido/guia uses its own class instead of the indexed screen.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "sem pedido/guia"), imagem("relatorios/rel_req_sem_guia"), imagem("relatorios/rel_req_sem_guia_on"), RelatorioSemPedido.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "por médico"), imagem("relatorios/rel_req_medicos"), imagem("relatorios/rel_req_medicos_on"), RelatorioRequisicoesService.getModuloAcesso(6), montarHTML("Requisições", "por coletador"), imagem("rel_req_medicos"), imagem("rel_req_medicos_on")));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "por convênio"), imagem("relatorios/rel_req_convenio"), imagem("relatorios/rel_req_convenio_on"), RelatorioRequisicoesService.getModuloAcesso(7)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "por usuário"), imagem("relatorios/rel_req_usuario"), imagem("relatorios/rel_req_usuario_on"), RelatorioRequisicoesService.getModuloAcesso(10)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "por paciente"), imagem("relatorios/rel_recep_req_por_paciente"), imagem("relatorios/rel_recep_req_por_paciente_on"), RelatorioRequisicoesService.getModuloAcesso(13)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "excluidas"), imagem("relatorios/rel_req_excluida"), imagem("relatorios/rel_req_excluida_on"), RelatorioRequisicoesService.getModuloAcesso(15)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "para conferir"), imagem("relatorios/rel_req_conferir"), imagem("relatorios/rel_req_conferir_on"), RelatorioRequisicoesService.getModuloAcesso(17)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "conferidas"), imagem("relatorios/rel_req_conferida"), imagem("relatorios/rel_req_conferida_on"), RelatorioRequisicoesService.getModuloAcesso(18)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Auditoria", "de produção"), imagem("relatorios/rel_auditoria_producao"), imagem("relatorios/rel_auditoria_producao_on"), RelatorioRequisicoesService.getModuloAcesso(16)));
        // RelatorioRequisicoesResumido index 0; index 1 is Requisições com alterações under
        // Gerencial.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "(resumido)"), imagem("relatorios/rel_requisicao_resumido"), imagem("relatorios/rel_requisicao_resumido_on"), RelatorioRequisicoesResumido.getModuloAcesso(0)));
        // RelatorioPromessas indices 1 and 2 here; 3 to 5 are the planilhas under the Resultados
        // reports.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Promessa", "de entrega", "por requisição"), imagem("relatorios/rel_promessa"), imagem("relatorios/rel_promessa_on"), RelatorioPromessas.getModuloAcesso(1)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Promessa", "de entrega", "por exame"), imagem("relatorios/rel_promessa_exame"), imagem("relatorios/rel_promessa_exame_on"), RelatorioPromessas.getModuloAcesso(2)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Lançamentos", "por requisição"), imagem("relatorios/rel_lancamento_requisicao"), imagem("relatorios/rel_lancamento_requisicao_on"), RelatorioLancamentosPorRequisicao.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "multiguias"), imagem("relatorios/rel_requisicao_multiguia"), imagem("relatorios/rel_requisicao_multiguia_on"), RelatorioRequisicaoMultiguia.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "em transporte"), imagem("relatorios/rel_requisicao_transporte"), imagem("relatorios/rel_requisicao_transporte_on"), RelatorioRequisicoesService.getModuloAcesso(19)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Orçamentos", "solicitados"), imagem("relatorios/rel_orcamento_solicitado"), imagem("relatorios/rel_orcamento_solicitado_on"), RelatorioOrcamento.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Orçamentos", "aprovados"), imagem("relatorios/rel_orcamento_aprovado"), imagem("relatorios/rel_orcamento_aprovado_on"), RelatorioOrcamentoAprovado.getModuloAcesso()));       
        // Agendamento subgroup; subsubgrupo is assigned, but the three entries stay leaves.
        grupo.addItem(subgrupo = new ItemMenu("Agendamento", imagem("relatorios/rel_p_agendamento"), imagem("relatorios/rel_p_agendamento_on"), 0));
        subgrupo.addItem(subsubgrupo = new ItemMenu("Agendamento", imagem("relatorios/rel_agendamento"), imagem("relatorios/rel_agendamento_on"), RelatorioAgendamento.getModuloAcesso(1)));
        subgrupo.addItem(subsubgrupo = new ItemMenu(montarHTML("Agendamento", "em coleta"), imagem("relatorios/rel_agendamento_coleta"), imagem("relatorios/rel_agendamento_coleta_on"), RelatorioAgendamento.getModuloAcesso(2)));
        subgrupo.addItem(subsubgrupo = new ItemMenu(montarHTML("Exames", "agendados"), imagem("relatorios/rel_agendamento_exame"), imagem("relatorios/rel_agendamento_exame_on"), RelatorioExamesAgendados.getModuloAcesso()));
        // Triagem reports.
        item.addItem(grupo = new ItemMenu("Triagem", imagem("relatorios/p_rel_triagem"), imagem("relatorios/p_rel_triagem_on"), 0));
        // RelatorioRequisicoes index 12, the requisitions waiting for triagem.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Requisições", "para triagem"), imagem("relatorios/rel_triagem_req_nao_triadas"), imagem("relatorios/rel_triagem_req_nao_triadas_on"), RelatorioRequisicoesService.getModuloAcesso(12)));
        // Soroteca reports: RelatorioSoroteca index 0 for all tubes and 1 for expired tubes.
        grupo.addItem(subgrupo = new ItemMenu("Soroteca", imagem("relatorios/rel_p_soroteca"), imagem("relatorios/rel_p_soroteca_on"), 0));
        subgrupo.addItem(opcao = new ItemMenu(montarHTML("Soroteca"), imagem("relatorios/rel_soroteca"), imagem("relatorios/rel_soroteca_on"), RelatorioSoroteca.getModuloAcesso(0)));
        subgrupo.addItem(opcao = new ItemMenu(montarHTML("Tubos Vencidos"), imagem("relatorios/rel_soroteca_vencidos"), imagem("relatorios/rel_soroteca_vencidos_on"), RelatorioSoroteca.getModuloAcesso(1)));
        // Temperaturas sub-subgroup for refrigerator and water-bath readings.
        subgrupo.addItem(subsubgrupo = new ItemMenu("Temperaturas", imagem("relatorios/rel_p_temperatura"), imagem("relatorios/rel_p_temperatura_on"), 0));
        subsubgrupo.addItem(opcao = new ItemMenu(montarHTML("Geladeiras"), imagem("relatorios/rel_temperatura_geladeira"), imagem("relatorios/rel_temperatura_geladeira_on"), RelatorioTemperaturas.getModuloAcesso()));
        subsubgrupo.addItem(opcao = new ItemMenu(montarHTML("Banhos-Maria"), imagem("relatorios/rel_temperatura_banho"), imagem("relatorios/rel_temperatura_banho_on"), RelatorioBanhoMaria.getModuloAcesso()));
        // Back on subgrupo, the Soroteca reports.
        subgrupo.addItem(opcao = new ItemMenu(montarHTML("Solicitar Tubos"), imagem("relatorios/rel_soroteca_tubos"), imagem("relatorios/rel_soroteca_tubos_on"), RelatorioSolicitarTubo.getModuloAcesso()));
        // Filiais subgroup with one leaf, the report of lots sent.
        grupo.addItem(subgrupo = new ItemMenu("Filiais", imagem("relatorios/rel_filial_triagem"), imagem("relatorios/rel_filial_triagem_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Lote enviado"), imagem("relatorios/rel_filial_lote"), imagem("relatorios/rel_filial_lote_on"), RelatorioLoteEnviadoFilial.getModuloAcesso()));
        // Resultados reports.
        item.addItem(grupo = new ItemMenu("Resultados", imagem("relatorios/rel_resultados"), imagem("relatorios/rel_resultados_on"), 0));
        // The three planilha entries are RelatorioPromessas indices 3, 4 and 5.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Planilha", "de resultados"), imagem("relatorios/rel_planilha_resultado"), imagem("relatorios/rel_planilha_resultado_on"), RelatorioPromessas.getModuloAcesso(3)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Planilha", "de exames", "por setor"), imagem("relatorios/rel_planilha_exame_setor"), imagem("relatorios/rel_planilha_exame_setor_on"), RelatorioPromessas.getModuloAcesso(4)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Planilha", "de exames", "por paciente"), imagem("relatorios/rel_planilha_exame_paciente"), imagem("relatorios/rel_planilha_exame_paciente_on"), RelatorioPromessas.getModuloAcesso(5)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Resultados", "retificados"), imagem("relatorios/rel_resultado_retificado"), imagem("relatorios/rel_resultado_retificado_on"), RelatorioResultadosRetificados.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Notificação ", "Compulsória"), imagem("relatorios/rel_resultado_notificacao"), imagem("relatorios/rel_resultado_notificacao_on"), RelatorioNotificacaoCompulsoria.getModuloAcesso()));

        // Financeiro reports: Caixa, Movimento, Contrassenha and Faturamento.
        item.addItem(grupo = new ItemMenu("Financeiro", imagem("relatorios/rel_p_financeiro"), imagem("relatorios/rel_p_financeiro_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Caixa", imagem("relatorios/p_rel_lancamentos"), imagem("relatorios/p_rel_lancamentos_on"), 0));
        subgrupo.addItem(new ItemMenu("Caixa", imagem("relatorios/rel_finan_caixa"), imagem("relatorios/rel_finan_caixa_on"), RelatorioCaixa.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Devedores", imagem("relatorios/lanc_devedores"), imagem("relatorios/lanc_devedores_on"), RelatorioDevedores.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Cortesias", imagem("relatorios/lanc_cortesia"), imagem("relatorios/lanc_cortesia_on"), RelatorioCortesia.getModuloAcesso()));
        // Movimento subgroup: plain leaves, then Plano de contas and Centro de custo
        // sub-subgroups, then more leaves.
        grupo.addItem(subgrupo = new ItemMenu("Movimento", imagem("relatorios/p_rel_financeiro_movimento"), imagem("relatorios/p_rel_financeiro_movimento_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Saldo", "de conta"), imagem("relatorios/rel_saldo_conta"), imagem("relatorios/rel_saldo_conta_on"), RelatorioSaldoContas.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Extrato", "de conta"), imagem("relatorios/rel_financeiro_movimento_extrato_conta"), imagem("relatorios/rel_financeiro_movimento_extrato_conta_on"), RelatorioExtratoContaCorrente.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu("Lançamentos", imagem("relatorios/rel_financeiro_movimento_lancamento_caixa"), imagem("relatorios/rel_financeiro_movimento_lancamento_caixa_on"), RelatorioLancamento.getModuloAcesso()));
        // RelatorioReceberPagar index 0; indices 1 to 3 are the nota fiscal, cadastro and
        // vencimento variants a few entries below.
        subgrupo.addItem(new ItemMenu("Receber/Pagar", imagem("relatorios/rel_rec_pag"), imagem("relatorios/rel_rec_pag_on"), RelatorioReceberPagar.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Saldo", "receber/pagar"), imagem("relatorios/saldo_rec_pag"), imagem("relatorios/saldo_rec_pag_on"), RelatorioSaldoReceberPagar.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por nota fiscal"), imagem("relatorios/receber_pagar_por_nf"), imagem("relatorios/receber_pagar_por_nf_on"), RelatorioReceberPagar.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por cadastro"), imagem("relatorios/rel_financeiro_movimento_rec-pag_cadastro"), imagem("relatorios/rel_financeiro_movimento_rec-pag_cadastro_on"), RelatorioReceberPagar.getModuloAcesso(2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por vencimento"), imagem("relatorios/rel_financeiro_movimento_rec-pag_vencimento"), imagem("relatorios/rel_financeiro_movimento_rec-pag_vencimento_on"), RelatorioReceberPagar.getModuloAcesso(3)));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por origem"), imagem("relatorios/rel_rec_pag_por_origem"), imagem("relatorios/rel_rec_pag_por_origem_on"), RelatorioReceberPagarOrigem.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Autorização", "de débito"), imagem("relatorios/autorizacao_debito"), imagem("relatorios/autorizacao_debito_on"), RelatorioAutorizacaoDebito.getModuloAcesso()));
        // Plano de contas sub-subgroup: the index-0 variants of reports that take 0 for plano de
        // contas and 1 for centro de custo.
        subgrupo.addItem(subsubgrupo = new ItemMenu("Plano de contas", imagem("relatorios/rel_plan_contas"), imagem("relatorios/rel_plan_contas_on"), 0));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por plano", "de contas"), imagem("relatorios/rel_rec_pag_por_plano_de_contas"), imagem("relatorios/rel_rec_pag_por_plano_de_contas_on"), RelatorioRecPagLanctoPlano.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Lançamentos", "por plano", "de contas"), imagem("relatorios/rel_lancamento_por_plano_de_contas"), imagem("relatorios/rel_lancamento_por_plano_de_contas_on"), RelatorioRecPagLanctoPlano.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Lançamento", "por plano", "de contas", "detalhado"), imagem("relatorios/rel_lancamento_plc_detalhado"), imagem("relatorios/rel_lancamento_plc_detalhado_on"), RelatorioLancamentoPlanoDetalhado.getModuloAcesso()));

        subsubgrupo.addItem(new ItemMenu(montarHTML("Lançamentos", "sem Plano", "de Contas"), imagem("relatorios/rel_lancamento_sem_plc"), imagem("relatorios/rel_lancamento_sem_plc_on"), RelatorioLancamentosSemPlanoContas.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "de receber/pagar", "por plano", "de contas"), imagem("relatorios/rel_acumulado_rec_pag_plano_de_contas"), imagem("relatorios/rel_acumulado_rec_pag_plano_de_contas_on"), RelatorioAcumuladoReceberPagarPlanoConta.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "de lançamentos", "por plano", "de contas"), imagem("relatorios/rel_acumulado_lancamento_por_plano_de_contas"), imagem("relatorios/rel_acumulado_lancamento_por_plano_de_contas_on"), RelatorioAcumuladoReceberPagarPlanoConta.getModuloAcesso(1)));
        // Example of the pairing: RelatorioFluxoCaixaDiario.getModuloAcesso(0) here,
        // getModuloAcesso(1) under Centro de custo, and getTela passes the same index.
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo", "de caixa", "diário", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_diario_plano"), imagem("relatorios/rel_fluxo_caixa_diario_plano_on"), RelatorioFluxoCaixaDiario.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo", "de caixa", "semanal", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_semanal_plano"), imagem("relatorios/rel_fluxo_caixa_senanal_plano_on"), RelatorioFluxoCaixaSemanal.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo", "de caixa", "mensal", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_mensal_plano"), imagem("relatorios/rel_fluxo_caixa_mensal_plano_on"), RelatorioFluxoCaixaMensal.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo de", "caixa previsto", "diário", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_previsto_diario_plano"), imagem("relatorios/rel_fluxo_caixa_previsto_diario_plano_on"), RelatorioFluxoCaixaDiarioPrevisto.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo de", "caixa previsto", "semanal", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_previsto_semanal_plano"), imagem("relatorios/rel_fluxo_caixa_previsto_semanal_plano_on"), RelatorioFluxoCaixaSemanalPrevisto.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo de", "caixa previsto", "mensal", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_previsto_mensal_plano"), imagem("relatorios/rel_fluxo_caixa_previsto_mensal_plano_on"), RelatorioFluxoCaixaMensalPrevisto.getModuloAcesso(0)));
        // RelatorioPrevistoRealizadoPlanoConta index 0 is daily and 1 monthly.
        subsubgrupo.addItem(new ItemMenu(montarHTML("Previsto x Realizado", "fluxo de", "caixa diário", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_diario"), imagem("relatorios/rel_fluxo_caixa_diario_on"), RelatorioPrevistoRealizadoPlanoConta.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Previsto x Realizado", "fluxo de", "caixa mensal", "por plano", "de contas"), imagem("relatorios/rel_fluxo_caixa_mensal"), imagem("relatorios/rel_fluxo_caixa_mensal_on"), RelatorioPrevistoRealizadoPlanoConta.getModuloAcesso(1)));
        // Centro de custo sub-subgroup with the index-1 variants and the centro-specific reports.
        subgrupo.addItem(subsubgrupo = new ItemMenu("Centro de custo", imagem("relatorios/rel_finan_p_centro_custo"), imagem("relatorios/rel_finan_p_centro_custo_on"), 0));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por centro", "de custo"), imagem("relatorios/rel_receber_pagar_centro-de-custo"), imagem("relatorios/rel_receber_pagar_centro-de-custo_on"), RelatorioRecPagLanctoCentro.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Lançamentos", "por centro", "de custo"), imagem("relatorios/rel_lancamentos_centro-de-custo"), imagem("relatorios/rel_lancamentos_centro-de-custo_on"), RelatorioRecPagLanctoCentro.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Lançamento", "por centro", "de custo", "detalhado"), imagem("relatorios/rel_lancamento_por_centro_custo"), imagem("relatorios/rel_lancamento_por_centro_custo_on"), RelatorioLancamentoCentroDetalhado.getModuloAcesso()));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "de receber/pagar", "por centro", "de custo"), imagem("relatorios/rel_acumulado_rec_pag_centro-de-custo"), imagem("relatorios/rel_acumulado_rec_pag_centro-de-custo_on"), RelatorioAcumuladoReceberPagarCentroCusto.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "de lançamentos", "por centro", "de custo"), imagem("relatorios/rel_acumulado_lancamento_centro-de-custo"), imagem("relatorios/rel_acumulado_lancamento_centro-de-custo_on"), RelatorioAcumuladoReceberPagarCentroCusto.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo", "de caixa", "diário", "por centro", "de custo"), imagem("relatorios/rel_fluxo_caixa_diario_centro-de-custo"), imagem("relatorios/rel_fluxo_caixa_diario_centro-de-custo_on"), RelatorioFluxoCaixaDiario.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo", "de caixa", "semanal", "por centro", "de custo"), imagem("relatorios/rel_fluxo_caixa_semanal_centro-de-custo"), imagem("relatorios/rel_fluxo_caixa_semanal_centro-de-custo_on"), RelatorioFluxoCaixaSemanal.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo", "de caixa", "mensal", "por centro", "de custo"), imagem("relatorios/rel_fluxo_caixa_mensal_centro-de-custo"), imagem("relatorios/rel_fluxo_caixa_mensal_centro-de-custo_on"), RelatorioFluxoCaixaMensal.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo de", "caixa previsto", "diário", "por centro", "de custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_diario_centro_custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_diario_centro_custo_on"), RelatorioFluxoCaixaDiarioPrevisto.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo de", "caixa previsto", "semanal", "por centro", "de custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_semanal_centro_custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_semanal_centro_custo_on"), RelatorioFluxoCaixaSemanalPrevisto.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Fluxo de", "caixa previsto", "mensal", "por centro", "de custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_mensal_centro_custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_mensal_centro_custo_on"), RelatorioFluxoCaixaMensalPrevisto.getModuloAcesso(1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Previsto x Realizado", "fluxo de", "caixa diário", "por centro", "de custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_previstoXrealizado_caixa_diario_centro_custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_previstoXrealizado_caixa_diario_centro_custo_on"), RelatorioPrevistoRealizadoCentroCusto.getModuloAcesso(0)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Previsto x Realizado", "fluxo de", "caixa mensal", "por centro", "de custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_previstoXrealizado_caixa_mensal_centro_custo"), imagem("relatorios/rel_financeiro_movimento_centro_custo_previstoXrealizado_caixa_mensal_centro_custo_on"), RelatorioPrevistoRealizadoCentroCusto.getModuloAcesso(1)));

        // Back on subgrupo, Movimento. RelatorioBaixa indices 0 to 3 are Baixa, receber/pagar por
        // baixa, lançamentos por baixa and receber/pagar baixados.
        subgrupo.addItem(new ItemMenu(montarHTML("Baixa"), imagem("relatorios/rel_financeiro_movimento_baixa"), imagem("relatorios/rel_financeiro_movimento_baixa_on"), RelatorioBaixa.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por baixa"), imagem("relatorios/rel_financeiro_movimento-rec_pag_baixa"), imagem("relatorios/rel_financeiro_movimento-rec_pag_baixa_on"), RelatorioBaixa.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "por baixa acumulado"), imagem("relatorios/rel_financeiro_movimento-rec_pag_baixa_acumulado"), imagem("relatorios/rel_financeiro_movimento-rec_pag_baixa_acumulado_on"), RelatorioReceberPagarBaixaAcumulado.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Lançamentos", "por baixa"), imagem("relatorios/rel_lancto_por_baixa"), imagem("relatorios/rel_lancto_por_baixa_on"), RelatorioBaixa.getModuloAcesso(2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Detalhamento", "de impostos"), imagem("relatorios/rel_financeiro_movimento_detalhamento_imposto"), imagem("relatorios/rel_financeiro_movimento_detalhamento_imposto_on"), RelatorioDetalhamentoImpostos.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "baixados"), imagem("relatorios/rel_financeiro_movimento_rec-pag_baixados"), imagem("relatorios/rel_financeiro_movimento_rec-pag_baixados_on"), RelatorioBaixa.getModuloAcesso(3)));
        subgrupo.addItem(new ItemMenu(montarHTML("Receber/Pagar", "baixados por apoio"), imagem("relatorios/rel_financeiro_movimento_recpag_apoio"), imagem("relatorios/rel_financeiro_movimento_recpag_apoio_on"), RelatorioReceberPagarApoio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Aviso de", "cobrança"), imagem("relatorios/rel_financeiro_movimento_aviso_cobranca"), imagem("relatorios/rel_financeiro_movimento_aviso_cobranca_on"), RelatorioAvisoCobranca.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Listagem", "de cheques"), imagem("relatorios/rel_lanc_financeiro_cheques"), imagem("relatorios/rel_lanc_financeiro_cheques_on"), RelatorioCheques.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Previsão", "de saldo"), imagem("relatorios/rel_previsao_saldo"), imagem("relatorios/rel_previsao_saldo_on"), RelatorioPrevisaoSaldo.getModuloAcesso()));
        // Contrassenha report goes directly on grupo and stays a leaf.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Contrassenha", "de exames"), imagem("relatorios/rel_contra_senha"), imagem("relatorios/rel_contra_senha_on"), RelatorioContrassenha.getModuloAcesso()));
        // Faturamento reports.
        grupo.addItem(subgrupo = new ItemMenu("Faturamento", imagem("relatorios/rel_financeiro_faturamento"), imagem("relatorios/rel_financeiro_faturamento_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Faturamento", "acumulado"), imagem("relatorios/rel_financeiro_fat_acumulado"), imagem("relatorios/rel_financeiro_fat_acumulado_on"), RelatorioFaturamentoAcumulado.getModuloAcesso()));
        // RelatorioExamesFaturados index 1 groups by convênio and 2 by médico, the latter with a
        // coletador alternative.
        subgrupo.addItem(new ItemMenu(montarHTML("Exames", "faturados", "por convênio"), imagem("relatorios/rel_exames_faturados_convenio"), imagem("relatorios/rel_exames_faturados_convenio_on"), RelatorioExamesFaturados.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames", "faturados", "por médico"), imagem("relatorios/rel_exames_faturados_medico"), imagem("relatorios/rel_exames_faturados_medico_on"), RelatorioExamesFaturados.getModuloAcesso(2), montarHTML("Exames", "faturados", "por coletador"), imagem("rel_exames_faturados_medico"), imagem("rel_exames_faturados_medico_on")));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames", "faturados", "por destino"), imagem("relatorios/rel_exames_faturados_destino"), imagem("relatorios/rel_exames_faturados_destino_on"), RelatorioExamesFaturadosDestino.getModuloAcesso(), montarHTML("Exames", "faturados", "por modalidade"), imagem("rel_requisicao"), imagem("rel_requisicao_on")));
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "faturadas", "por convênio/destino"), imagem("relatorios/rel_fatura_req_convenio_destino"), imagem("relatorios/rel_fatura_req_convenio_destino_on"), RelatorioRequisicoesFaturadasConvenioDestino.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Boletim", "de produção", "ambulatorial", "(BPA)"), imagem("relatorios/rel_bpa"), imagem("relatorios/rel_bpa_on"), RelatorioBPA.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Evolução", "de faturamento"), imagem("relatorios/rel_evolucao_fatura"), imagem("relatorios/rel_evolucao_fatura_on"), RelatorioEvolucaoFaturamento.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Evolução", "de faturamento", "por médico"), imagem("relatorios/rel_evolucao_fatura_medico"), imagem("relatorios/rel_evolucao_fatura_medico_on"), RelatorioEvolucaoFaturamentoMedico.getModuloAcesso(0), montarHTML("Evolução", "de faturamento", "por coletador"), imagem("relatorios/rel_evolucao_fatura_coletador"), imagem("relatorios/rel_evolucao_fatura_coletador_on")));
        // RelatorioRequisicoesFaturamento with (0, false) and (1, false) for para faturar and para
        // não faturar; getTela passes only the first value to the constructor.
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "para faturar"), imagem("relatorios/rel_requisicao_faturar"), imagem("relatorios/rel_requisicao_faturar_on"), RelatorioRequisicoesFaturamento.getModuloAcesso(0, false)));
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "para conferir guia"), imagem("relatorios/rel_requisicao_conferir_guia"), imagem("relatorios/rel_requisicao_conferir_guia_on"), RelatorioRequisicoesConferenciaGuia.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "com guia conferida"), imagem("relatorios/rel_requisicoes_com_guia_conferida"), imagem("relatorios/rel_requisicoes_com_guia_conferida_on"), RelatorioRequisicoesConferidas.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "para não faturar"), imagem("relatorios/rel_requisicao_nao_faturar"), imagem("relatorios/rel_requisicao_nao_faturar_on"), RelatorioRequisicoesFaturamento.getModuloAcesso(1, false)));
        // RelatorioSituacaoFatura indices appear here in the order 1, 2, 5, 3, 4, 6, 7, matching
        // their captions.
        subgrupo.addItem(new ItemMenu(montarHTML("Faturas", "conferidas"), imagem("relatorios/rel_financeiro_faturamento_faturas_conferidas"), imagem("relatorios/rel_financeiro_faturamento_faturas_conferidas_on"), RelatorioSituacaoFatura.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Faturas", "para conferir"), imagem("relatorios/rel_financeiro_faturamento_faturas_para_conferir"), imagem("relatorios/rel_financeiro_faturamento_faturas_para_conferir_on"), RelatorioSituacaoFatura.getModuloAcesso(2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Faturas", "por paciente"), imagem("relatorios/rel_financeiro_faturamento_faturas_por_paciente"), imagem("relatorios/rel_financeiro_faturamento_faturas_por_paciente_on"), RelatorioSituacaoFatura.getModuloAcesso(5)));
        subgrupo.addItem(new ItemMenu(montarHTML("Faturas", "conferidas", "detalhado"), imagem("relatorios/rel_financeiro_faturamento_faturas_conferidas_detalhado"), imagem("relatorios/rel_financeiro_faturamento_faturas_conferidas_detalhado_on"), RelatorioSituacaoFatura.getModuloAcesso(3)));
        subgrupo.addItem(new ItemMenu(montarHTML("Faturas", "para conferir", "detalhado"), imagem("relatorios/rel_financeiro_faturamento_faturas_para_conferir_detalhado"), imagem("relatorios/rel_financeiro_faturamento_faturas_para_conferir_detalhado_on"), RelatorioSituacaoFatura.getModuloAcesso(4)));
        subgrupo.addItem(new ItemMenu(montarHTML("Faturas", "por paciente", "detalhado"), imagem("relatorios/rel_financeiro_faturamento_faturas_paciente_detalhado"), imagem("relatorios/rel_financeiro_faturamento_faturas_paciente_detalhado_on"), RelatorioSituacaoFatura.getModuloAcesso(6)));
        subgrupo.addItem(new ItemMenu(montarHTML("Faturas", "sem nota fiscal"), imagem("relatorios/rel_financeiro_faturamento_faturas_sem_nota-fiscal"), imagem("relatorios/rel_financeiro_faturamento_faturas_sem_nota-fiscal_on"), RelatorioSituacaoFatura.getModuloAcesso(7)));
        subgrupo.addItem(new ItemMenu(montarHTML("Cotas de", "faturamento"), imagem("relatorios/rel_cota_faturamento"), imagem("relatorios/rel_cota_faturamento_on"), RelatorioCotaFaturamento.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo de", "requisições", "faturadas"), imagem("relatorios/rel_comparativo_faturada"), imagem("relatorios/rel_comparativo_faturada_on"), RelatorioComparativoRequisicoesFaturadas.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Convênios", "para faturar"), imagem("relatorios/rel_convenio_faturar"), imagem("relatorios/rel_convenio_faturar_on"), RelatorioConveniosFaturar.getModuloAcesso()));
        // Nota fiscal sub-subgroup: RelatorioNotaFiscal (0, 1) and (1, 1); the entrada variants
        // under Estoque use (0, 0), (0, 2) and (1, 0).
        subgrupo.addItem(subsubgrupo = new ItemMenu("Nota fiscal", imagem("relatorios/rel_p_notafiscal"), imagem("relatorios/rel_p_notafiscal"), 0));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Notas fiscais"), imagem("relatorios/rel_financeiro_faturamento_nota_fiscal"), imagem("relatorios/rel_financeiro_faturamento_nota_fiscal_on"), RelatorioNotaFiscal.getModuloAcesso(0, 1)));
        subsubgrupo.addItem(new ItemMenu(montarHTML("Notas fiscais", "por cadastro"), imagem("relatorios/rel_financeiro_notas-fiscais-por-cadastro"), imagem("relatorios/rel_financeiro_notas-fiscais-por-cadastro_on"), RelatorioNotaFiscal.getModuloAcesso(1, 1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Comissão de", "representantes"), imagem("relatorios/rel_financeiro_faturamento_comissao_representante"), imagem("relatorios/rel_financeiro_faturamento_comissao_representante_on"), RelatorioComissao.getModuloAcesso()));

        // Laboratório Apoio reports.
        item.addItem(grupo = new ItemMenu(montarHTML("Laboratório", "Apoio"), imagem("relatorios/rel_lab_apoio"), imagem("relatorios/rel_lab_apoio_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Exames", imagem("relatorios/rel_p_cad_exames"), imagem("relatorios/rel_p_cad_exames_on"), 0));
        // These three price-table codes are also under Cadastros reports > Exames > Preços, which
        // a code search reaches first.
        subgrupo.addItem(new ItemMenu(montarHTML("Tabela", "de preços"), imagem("relatorios/rel_tab_preco"), imagem("relatorios/rel_tab_preco_on"), RelatorioTabelaPreco.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Tabela", "de preços", "para convênio"), imagem("relatorios/rel_tab_preco_convenio"), imagem("relatorios/rel_tab_preco_convenio_on"), RelatorioTabelaPrecoConvenio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Tabela", "de preços", "por exames"), imagem("relatorios/rel_tab_preco_exame"), imagem("relatorios/rel_tab_preco_exame_on"), RelatorioTabelaPrecoExame.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de preços", "por tabela"), imagem("relatorios/rel_tab_preco_comparativo"), imagem("relatorios/rel_tab_preco_comparativo_on"), RelatorioComparativoPrecoTabela.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de preços", "por convênio"), imagem("relatorios/rel_tab_preco_comparativo_convenio"), imagem("relatorios/rel_tab_preco_comparativo_convenio_on"), RelatorioComparativoPrecoConvenio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de preços", "por Lab. Apoio"), imagem("relatorios/rel_tab_preco_comparativo_apoio"), imagem("relatorios/rel_tab_preco_comparativo_apoio_on"), RelatorioComparativoPrecoPorLabApoio.getModuloAcesso()));

        // Back on grupo, Laboratório Apoio: conference, lot situation, exams to send and sent, and
        // reversed lots.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Conferência", "de requisições", "enviadas"), imagem("relatorios/conf_req_enviadas"), imagem("relatorios/conf_req_enviadas_on"), RelatorioConferenciaEnviados.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Situação", "de lote", "enviado"), imagem("relatorios/sit_lote_enviado"), imagem("relatorios/sit_lote_enviado_on"), RelatorioSituacaoLote.getModuloAcesso()));
        // RelatorioExamesParaEnviar index 1 lists exams to send and 2 exams sent.
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Exames", "para enviar"), imagem("relatorios/rel_exame_enviar_apoio"), imagem("relatorios/rel_exame_enviar_apoio_on"), RelatorioExamesParaEnviar.getModuloAcesso(1)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Exames", "enviados"), imagem("relatorios/rel_exame_enviado_apoio"), imagem("relatorios/rel_exame_enviado_apoio_on"), RelatorioExamesParaEnviar.getModuloAcesso(2)));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Lotes", "estornados"), imagem("relatorios/rel_lote_estornado"), imagem("relatorios/rel_lote_estornado_on"), RelatorioLotesEstornados.getModuloAcesso()));
        // Gerencial reports: Recepção, Acumulados, Analíticos and Logs.
        item.addItem(grupo = new ItemMenu("Gerencial", imagem("relatorios/gerencial"), imagem("relatorios/gerencial_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Recepção", imagem("relatorios/rel_gerencial_recepcao"), imagem("relatorios/rel_gerencial_recepcao_on"), 0));
        // RelatorioRealizados takes a type and 0; types 1, 3, 2, 7, 9, 4, 6, 5 and 8 appear in
        // this subgroup, each passed unchanged to the constructor by getTela.
        subgrupo.addItem(new ItemMenu(montarHTML("Exames", "realizados"), imagem("relatorios/rel_ger_rec_exames_realizados"), imagem("relatorios/rel_ger_rec_exames_realizados_on"), RelatorioRealizados.getModuloAcesso(1, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames realizados", "por convênio"), imagem("relatorios/rel_ger_rec_exames_realizados_convenio"), imagem("relatorios/rel_ger_rec_exames_realizados_convenio_on"), RelatorioRealizados.getModuloAcesso(3, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames realizados", "por setor"), imagem("relatorios/rel_ger_rec_exames_realizados_setor"), imagem("relatorios/rel_ger_rec_exames_realizados_setor_on"), RelatorioRealizados.getModuloAcesso(2, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames realizados", "por médico"), imagem("relatorios/rel_ger_rec_exames_realizados_medico"), imagem("relatorios/rel_ger_rec_exames_realizados_medico_on"), RelatorioRealizados.getModuloAcesso(7, 0), montarHTML("Exames realizados", "por coletador"), imagem("rel_ger_rec_exames_realizados_medico"), imagem("rel_ger_rec_exames_realizados_medico_on")));
        // RelatorioExamesRealizadosAtraso indices 1, 2 and 3: exams, exams by sector and
        // requisitions.
        subgrupo.addItem(new ItemMenu(montarHTML("Exames realizados", "em atraso"), imagem("relatorios/rel_ger_rec_exames_realizados"), imagem("relatorios/rel_ger_rec_exames_realizados_on"), RelatorioExamesRealizadosAtraso.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames realizados", "em atraso", "por setor"), imagem("relatorios/rel_ger_rec_exames_realizados"), imagem("relatorios/rel_ger_rec_exames_realizados_on"), RelatorioExamesRealizadosAtraso.getModuloAcesso(2)));
        // Exames realizados por interface gets the explicit false flag.
        subgrupo.addItem(opcao = new ItemMenu(montarHTML("Exames realizados", "por interface"), imagem("relatorios/rel_ger_rec_exames_realizados_interface"), imagem("relatorios/rel_ger_rec_exames_realizados_interface_on"), RelatorioRealizados.getModuloAcesso(9, 0)));
        opcao.setOcultarSeFilialAlimentos(false);
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "realizadas", "em atraso"), imagem("relatorios/rel_realizado_atraso_requisicao"), imagem("relatorios/rel_realizado_atraso_requisicao_on"), RelatorioExamesRealizadosAtraso.getModuloAcesso(3)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames", "solicitados"), imagem("relatorios/rel_gerencia_exames_solicitados"), imagem("relatorios/rel_gerencia_exames_solicitados_on"), RelatorioRealizados.getModuloAcesso(4, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames solicitados", "por convênio"), imagem("relatorios/rel_gerencia_exames_solicitados_convenio"), imagem("relatorios/rel_gerencia_exames_solicitados_convenio_on"), RelatorioRealizados.getModuloAcesso(6, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames solicitados", "por setor"), imagem("relatorios/rel_gerencia_exames_solicitados_setor"), imagem("relatorios/rel_gerencia_exames_solicitados_setor_on"), RelatorioRealizados.getModuloAcesso(5, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames solicitados", "por setor/convênio"), imagem("relatorios/rel_exames_solicitados"), imagem("relatorios/rel_exames_solicitados_on"), RelatorioExamesSolicitadosSetorConvenio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames solicitados", "por médico"), imagem("relatorios/rel_gerencia_exames_solicitados_medico"), imagem("relatorios/rel_gerencia_exames_solicitados_medico_on"), RelatorioRealizados.getModuloAcesso(8, 0), montarHTML("Exames solicitados", "por coletador"), imagem("rel_gerencia_exames_solicitados_medico"), imagem("rel_gerencia_exames_solicitados_medico_on")));
        subgrupo.addItem(new ItemMenu(montarHTML("Percentual", "de exames", "realizados"), imagem("relatorios/rel_percentual_exames_realizados"), imagem("relatorios/rel_percentual_exames_realizados_on"), RelatorioPercentualExames.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Percentual", "de exames", "solicitados"), imagem("relatorios/rel_percentual_exames_solicitados"), imagem("relatorios/rel_percentual_exames_solicitados_on"), RelatorioPercentualExames.getModuloAcesso(2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Percentual", "de exames", "realizados", "por convênio"), imagem("relatorios/rel_percentual_exames_realizados_convenio"), imagem("relatorios/rel_percentual_exames_realizados_convenio_on"), RelatorioPercentualExamesConvenio.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Percentual", "de exames", "solicitados", "por convênio"), imagem("relatorios/rel_percentual_exames_solicitados_convenio"), imagem("relatorios/rel_percentual_exames_solicitados_convenio_on"), RelatorioPercentualExamesConvenio.getModuloAcesso(2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Percentual", "de exames", "faturados"), imagem("relatorios/rel_percentual_exames_faturados"), imagem("relatorios/rel_percentual_exames_faturados_on"), RelatorioPercentualExamesFaturados.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Pacientes", "por bairro"), imagem("relatorios/rel_paciente_por_bairro"), imagem("relatorios/rel_paciente_por_bairro_on"), RelatorioPacientesPorBairro.getModuloAcesso()));
        // RelatorioExamesColetaMedico index 2 for realizados and 1 for solicitados, both with
        // coletador alternatives.
        subgrupo.addItem(new ItemMenu(montarHTML("Exames realizados", "por médico/convênio"), imagem("relatorios/rel_ger_exames_realizados_medico-exame"), imagem("relatorios/rel_ger_exames_realizados_medico-exame_on"), RelatorioExamesColetaMedico.getModuloAcesso(2), montarHTML("Exames realizados", "por", "coletador/convênio"), imagem("relatorios/rel_ger_exames_realizados_coletador-exame"), imagem("rel_ger_exames_realizados_coletador-exame_on")));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames solicitados", "por médico/convênio"), imagem("relatorios/rel_gerencia_exames_solicitados_medico-exame"), imagem("relatorios/rel_gerencia_exames_solicitados_medico-exame_on"), RelatorioExamesColetaMedico.getModuloAcesso(1), montarHTML("Exames solicitados", "por", "coletador/convênio"), imagem("rel_gerencia_exames_solicitados_coletador-exame"), imagem("rel_gerencia_exames_solicitados_coletador-exame_on")));

        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "com recoleta"), imagem("relatorios/rel_ger_rec_requisicao_recoleta"), imagem("relatorios/rel_ger_rec_requisicao_recoleta_on"), RelatorioRequisicoesRecoleta.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "com alterações"), imagem("relatorios/rel_ger_rec_requisicao_alteracao"), imagem("relatorios/rel_ger_rec_requisicao_alteracao_on"), RelatorioRequisicoesResumido.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Contrasenhas", "de pagamento", "mínimo"), imagem("relatorios/rel_ger_pagamento_minimo"), imagem("relatorios/rel_ger_pagamento_minimo_on"), RelatorioRequisicoesContrassenhas.getModuloAcesso()));
        // Acumulados subgroup.
        grupo.addItem(subgrupo = new ItemMenu("Acumulados", imagem("relatorios/p_acumulado"), imagem("relatorios/p_acumulado_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por convênio"), imagem("relatorios/acumulado_convenio"), imagem("relatorios/acumulado_convenio_on"), RelatorioAcumuladoConvenios.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por médico"), imagem("relatorios/acumulado_medico"), imagem("relatorios/acumulado_medico_on"), RelatorioAcumuladoMedicos.getModuloAcesso(), montarHTML("Acumulado", "por coletador"), imagem("acumulado_medico"), imagem("acumulado_medico_on")));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "de paciente"), imagem("relatorios/acumulado_paciente"), imagem("relatorios/acumulado_paciente_on"), RelatorioAcumuladoPorPaciente.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "de paciente/convênio"), imagem("relatorios/rel_acumulado_paciente_convenio"), imagem("relatorios/rel_acumulado_paciente_convenio_on"), RelatorioAcumuladoPacientes.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por coleta"), imagem("relatorios/rel_ger_acumulado_coleta_exame"), imagem("relatorios/rel_ger_acumulado_coleta_exame_on"), RelatorioAcumuladoColetaExame.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por destino"), imagem("relatorios/rel_ger_acumulado_destino_exame"), imagem("relatorios/rel_ger_acumulado_destino_exame_on"), RelatorioAcumuladoDestino.getModuloAcesso(), montarHTML("Acumulado", "por modalidade"), imagem("rel_ger_acumulado_coleta_exame"), imagem("rel_ger_acumulado_coleta_exame_on")));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por grupo"), imagem("relatorios/rel_gerencial_acumulados_acumulado_grupo"), imagem("relatorios/rel_gerencial_acumulados_acumulado_grupo_on"), RelatorioAcumuladoGrupos.getModuloAcesso()));
        // Coletador, usuário, digitador and conferente accumulations take an index; usuário has 0
        // and 1, the others only 0.
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por coletador"), imagem("relatorios/rel_gerencial_acumulados_acumulado_por_coletador"), imagem("relatorios/rel_gerencial_acumulados_acumulado_por_coletador_on"), RelatorioAcumuladoColetador.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por usuário"), imagem("relatorios/rel_ger_acumulados_acumulado_usuario"), imagem("relatorios/rel_ger_acumulados_acumulado_usuario_on"), RelatorioAcumuladoUsuario.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por usuário", "de entrega"), imagem("relatorios/rel_ger_acumulados_acumulado_usuarioentrega"), imagem("relatorios/rel_ger_acumulados_acumulado_usuarioentrega_on"), RelatorioAcumuladoUsuario.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por digitador"), imagem("relatorios/rel_ger_acumulados_acumulado_usuariodigitador"), imagem("relatorios/rel_ger_acumulados_acumulado_usuariodigitador_on"), RelatorioAcumuladoDigitador.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por conferente"), imagem("relatorios/rel_ger_acumulados_acumulado_usuarioconferente"), imagem("relatorios/rel_ger_acumulados_acumulado_usuarioconferente_on"), RelatorioAcumuladoConferente.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Agendamento", "Acumulado", "por convênio"), imagem("relatorios/rel_ger_acumulado_agenda_convenio"), imagem("relatorios/rel_ger_acumulado_agenda_convenio_on"), RelatorioAgendamentoAcumuladoPorConvenio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado ", "Integração SIGH", "por Convênio"), imagem("relatorios/rel_ger_acumulado_sigh"), imagem("relatorios/rel_ger_acumulado_sigh_on"), RelatorioAcumuladoConveniosSigh.getModuloAcesso()));
        // Analíticos subgroup.
        grupo.addItem(subgrupo = new ItemMenu("Analíticos", imagem("relatorios/p_rel_gerencial_analiticos"), imagem("relatorios/p_rel_gerencial_analiticos_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por convênio"), imagem("relatorios/rel_gerencial_analitico_acumulado_convenio"), imagem("relatorios/rel_gerencial_analitico_acumulado_convenio_on"), RelatorioAnaliticoConvenios.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por coleta"), imagem("relatorios/rel_gerencial_analitico_acumulado_coleta"), imagem("relatorios/rel_gerencial_analitico_acumulado_coleta_on"), RelatorioAnaliticoColetas.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Acumulado", "por coleta", "detalhada"), imagem("relatorios/rel_acumulado_por_coleta_detalhada"), imagem("relatorios/rel_acumulado_por_coleta_detalhada_on"), RelatorioAnaliticoColetas.getModuloAcesso(2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de evolução"), imagem("relatorios/rel_ger_analitico_comparativo_evolucao"), imagem("relatorios/rel_ger_analitico_comparativo_evolucao_on"), RelatorioAcumuladoComparativoConvenio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de evolução", "de faturamento"), imagem("relatorios/rel_ger_analitico_comparativo_evolucao_fatura"), imagem("relatorios/rel_ger_analitico_comparativo_evolucao_fatura_on"), RelatorioAcumuladoComparativoFaturamento.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de preços", "diferenciados"), imagem("relatorios/rel_ger_analitico_preco_diferente"), imagem("relatorios/rel_ger_analitico_preco_diferente_on"), RelatorioComparativoPrecosDiferenciados.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de preços de", "laboratório externo"), imagem("relatorios/rel_ger_analitico_preco_labexterno"), imagem("relatorios/rel_ger_analitico_preco_labexterno_on"), RelatorioComparativoPrecoLabExterno.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de preços", "entre convênios"), imagem("relatorios/rel_comparativo_tabelaprecos_entre_convenios"), imagem("relatorios/rel_comparativo_tabelaprecos_entre_convenios_on"), RelatorioComparativoPrecosEntreConvenios.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de produção"), imagem("relatorios/rel_ger_analitico_compara_producao"), imagem("relatorios/rel_ger_analitico_compara_producao_on"), RelatorioComparativoProducao.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Resumo de ", "produção mensal"), imagem("relatorios/rel_ger_analitico_producao_mensal"), imagem("relatorios/rel_ger_analitico_producao_mensal_on"), RelatorioResumoProducaoMensal.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Resumo de ", "produção anual"), imagem("relatorios/rel_ger_analitico_producao_anual"), imagem("relatorios/rel_ger_analitico_producao_anual_on"), RelatorioResumoProducaoAnual.getModuloAcesso()));
        // RelatorioRecipientesUtilizados uses index 0 for the code, while getTela calls its
        // no-argument constructor.
        subgrupo.addItem(new ItemMenu(montarHTML("Recipientes", "utilizados"), imagem("relatorios/rel_recipiente_utilizado"), imagem("relatorios/rel_recipiente_utilizado_on"), RelatorioRecipientesUtilizados.getModuloAcesso(0)));
        // RelatorioRealizadosAnual indices 1 and 3.
        subgrupo.addItem(new ItemMenu(montarHTML("Exames realizados", "anual"), imagem("relatorios/rel_ger_analitico_realizados_anual"), imagem("relatorios/rel_ger_analitico_realizados_anual_on"), RelatorioRealizadosAnual.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Exames solicitados", "anual", "por convênio"), imagem("relatorios/rel_ger_analitico_solicitados_anual"), imagem("relatorios/rel_ger_analitico_solicitados_anual_on"), RelatorioRealizadosAnual.getModuloAcesso(3)));
        subgrupo.addItem(new ItemMenu(montarHTML("Cota", "por convênio"), imagem("relatorios/rel_cota_por_convenio"), imagem("relatorios/rel_cota_por_convenio_on"), RelatorioAnaliticoCotaConvenio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Cota", "de exames", "por convênio"), imagem("relatorios/rel_cota_de_exames_por_convenio"), imagem("relatorios/rel_cota_de_exames_por_convenio_on"), RelatorioAnaliticoCotaExameConvenio.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Tempo médio", "de atendimento"), imagem("relatorios/rel_tempo_medio_de_atendimento"), imagem("relatorios/rel_tempo_medio_de_atendimento_on"), RelatorioTempoMedioAtendimento.getModuloAcesso()));
        // Logs subgroup: audit log and logins per user.
        grupo.addItem(subgrupo = new ItemMenu("Logs", imagem("relatorios/p_rel_gerencial_logs"), imagem("relatorios/p_rel_gerencial_logs_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Auditoria", "de logs"), imagem("relatorios/rel_ger_log_auditoria"), imagem("relatorios/rel_ger_log_auditoria_on"), RelatorioAuditoriaLog.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Logins", "por usuário"), imagem("relatorios/rel_ger_log_login"), imagem("relatorios/rel_ger_log_login_on"), RelatorioLoginsUsuario.getModuloAcesso()));

        // Mala direta: the MALADIRETA types of the médico, convênio and paciente reports.
        item.addItem(grupo = new ItemMenu("Mala direta", imagem("relatorios/p_mala_direta"), imagem("relatorios/p_mala_direta_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Médicos", imagem("relatorios/mala_direta_medico"), imagem("relatorios/mala_direta_medico_on"), RelatorioMedicos.getModuloAcesso(RelatorioMedicos.TIPO_MALADIRETA), "Coletadores", imagem("mala_direta_coletador"), imagem("mala_direta_coletador_on")));
        grupo.addItem(subgrupo = new ItemMenu("Convênios", imagem("relatorios/mala_direta_convenio"), imagem("relatorios/mala_direta_convenio_on"), RelatorioConvenios.getModuloAcesso(RelatorioConvenios.TIPO_MALADIRETA)));
        grupo.addItem(subgrupo = new ItemMenu("Pacientes", imagem("relatorios/mala_direta_paciente"), imagem("relatorios/mala_direta_paciente_on"), RelatorioPacientes.getModuloAcesso(RelatorioPacientes.TIPO_MALADIRETA), "Empresas", imagem("mala_direta_empresa"), imagem("mala_direta_empresa_on"), "Animais", imagem("mala_direta_animal"), imagem("mala_direta_animal_on")));

        // Estoque reports with Cotação, Pedido and Almoxarifado subgroups.
        item.addItem(grupo = new ItemMenu("Estoque", imagem("relatorios/p_rel_estoque"), imagem("relatorios/p_rel_estoque_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu("Cotação", imagem("relatorios/p_rel_estoque_cotacao"), imagem("relatorios/p_rel_estoque_cotacao_on"), 0));
        subgrupo.addItem(new ItemMenu("Cotação", imagem("relatorios/rel_estoque_cotacao_cotacao"), imagem("relatorios/rel_estoque_cotacao_cotacao_on"), RelatorioCotacao.getModuloAcesso(0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Planilha", "de Cotação"), imagem("relatorios/rel_estoque_cotacao_planilha_cotacao"), imagem("relatorios/rel_estoque_cotacao_planilha_cotacao_on"), RelatorioPlanilhaCotacao.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Entrada de Material", "por Fornecedor"), imagem("relatorios/rel_estoque_cotacao_material_fornecedor"), imagem("relatorios/rel_estoque_cotacao_material_fornecedor_on"), RelatorioEntradaMaterial.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Pedido", imagem("relatorios/p_rel_estoque_pedido"), imagem("relatorios/p_rel_estoque_pedido_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Autorização", "de Compra"), imagem("relatorios/rel_estoque_pedido_rel_de_autorizacao_compra"), imagem("relatorios/rel_estoque_pedido_rel_de_autorizacao_compra_on"), RelatorioAutorizacaoCompra.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Pedido de Compra"), imagem("relatorios/rel_estoque_pedido_rel_pedido_de_compra"), imagem("relatorios/rel_estoque_pedido_rel_pedido_de_compra_on"), RelatorioPedidoCompra.getModuloAcesso()));
        // RelatorioNotaFiscal entrada variants (0, 0), (0, 2) and (1, 0).
        subgrupo.addItem(new ItemMenu(montarHTML("Notas Fiscais", "de Entrada"), imagem("relatorios/rel_estoque_pedido_rel_nf_entrada"), imagem("relatorios/rel_estoque_pedido_rel_nf_entrada_on"), RelatorioNotaFiscal.getModuloAcesso(0, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Notas Fiscais", "de Entrada Detalhada"), imagem("relatorios/rel_estoque_pedido_rel_nf_entrada_detalhada"), imagem("relatorios/rel_estoque_pedido_rel_nf_entrada_detalhada_on"), RelatorioNotaFiscal.getModuloAcesso(0, 2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Notas Fiscais", "de Entrada", "por Cadastro"), imagem("relatorios/rel_estoque_pedido_rel_nf_entrada_por_cadastro"), imagem("relatorios/rel_estoque_pedido_rel_nf_entrada_por_cadastro_on"), RelatorioNotaFiscal.getModuloAcesso(1, 0)));
        subgrupo.addItem(new ItemMenu(montarHTML("Autorização", "Financeira"), imagem("relatorios/rel_estoque_pedido_rel_autorizacao_financeira"), imagem("relatorios/rel_estoque_pedido_rel_autorizacao_financeira_on"), RelatorioAutorizacaoFinanceira.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Entrada de Material", " por Fornecedor"), imagem("relatorios/rel_estoque_pedido_material_fornecedor"), imagem("relatorios/rel_estoque_pedido_material_fornecedor_on"), RelatorioEntradaMaterialFornecedor.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Entrada de Material", " por Período"), imagem("relatorios/rel_estoque_pedido_material_periodo"), imagem("relatorios/rel_estoque_pedido_material_periodo_on"), RelatorioEntradaMaterialPeriodo.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", "de Preço"), imagem("relatorios/rel_estoque_pedido_comparativo_preco"), imagem("relatorios/rel_estoque_pedido_comparativo_preco_on"), RelatorioComparativoPrecoEstoque.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Média de Entrada", " de ", "Material Anual"), imagem("relatorios/rel_estoque_pedido_media_entrada"), imagem("rel_estoque_pedido_media_entrada_on"), RelatorioMediaEntradaMaterialAnual.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Entrada de ", "Material Anual", "Detalhado"), imagem("relatorios/rel_estoque_pedido_entrada_anual"), imagem("relatorios/rel_estoque_pedido_entrada_anual_on"), RelatorioEntradaMaterialAnualDetalhado.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Análise de Pesquisa", "de", "Fornecedores"), imagem("relatorios/rel_estoque_pedido_pesquisa_fornecedor"), imagem("relatorios/rel_estoque_pedido_pesquisa_fornecedor_on"), RelatorioAnalisePesquisaFornecedor.getModuloAcesso()));
        grupo.addItem(subgrupo = new ItemMenu("Almoxarifado", imagem("relatorios/p_rel_estoque_almoxarifado"), imagem("relatorios/p_rel_estoque_almoxarifado_on"), 0));
        // RelatorioRequisicaoMaterial index 1 for the single requisition and 2 for the list.
        subgrupo.addItem(new ItemMenu(montarHTML("Requisição", "de Material"), imagem("relatorios/rel_estoque_almoxarifado_rel_requisicao_material"), imagem("relatorios/rel_estoque_almoxarifado_rel_requisicao_material_on"), RelatorioRequisicaoMaterial.getModuloAcesso(1)));
        subgrupo.addItem(new ItemMenu(montarHTML("Requisições", "de Material"), imagem("relatorios/rel_estoque_almoxarifado_rel_requisicoes_material"), imagem("relatorios/rel_estoque_almoxarifado_rel_requisicoes_material_on"), RelatorioRequisicaoMaterial.getModuloAcesso(2)));
        subgrupo.addItem(new ItemMenu(montarHTML("Estoque"), imagem("relatorios/rel_estoque_almoxarifado_rel_estoque"), imagem("relatorios/rel_estoque_almoxarifado_rel_estoque_on"), RelatorioEstoque.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Saldo", "de Estoque"), imagem("relatorios/rel_estoque_almoxarifado_rel_saldo_estoque"), imagem("relatorios/rel_estoque_almoxarifado_rel_saldo_estoque_on"), RelatorioSaldoEstoque.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Saldo", "de Estoque", "por Célula"), imagem("relatorios/rel_estoque_almoxarifado_rel_saldo_estoque_por_celula"), imagem("relatorios/rel_estoque_almoxarifado_rel_saldo_estoque_por_celula_on"), RelatorioSaldoEstoqueCelula.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Movimentação", "de Estoque"), imagem("relatorios/rel_estoque_almoxarifado_movimentacao"), imagem("relatorios/rel_estoque_almoxarifado_movimentacao_on"), RelatorioMovimentoEstoque.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Movimentação", "de Estoque", "Detalhada"), imagem("relatorios/rel_estoque_almoxarifado_movimentacao_detalhada"), imagem("relatorios/rel_estoque_almoxarifado_movimentacao_detalhada"), RelatorioMovimentoEstoqueDetalhada.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Lotes de Material"), imagem("relatorios/rel_estoque_almoxarifado_lotes_material"), imagem("relatorios/rel_estoque_almoxarifado_lotes_material_on"), RelatorioLotesMaterial.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Lotes de Material", "Detalhado"), imagem("relatorios/rel_estoque_almoxarifado_lotes_material_detalhado"), imagem("relatorios/rel_estoque_almoxarifado_lotes_material_detalhado_on"), RelatorioLotesMaterialDetalhado.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Abertura", "de Lotes", "de Material"), imagem("relatorios/rel_estoque_almoxarifado_abertura"), imagem("relatorios/rel_estoque_almoxarifado_abertura_on"), RelatorioAberturaLotesMaterial.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Transferência", "entre Estoques"), imagem("relatorios/rel_estoque_almoxarifado_transf_estoque"), imagem("relatorios/rel_estoque_almoxarifado_transf_estoque_on"), RelatorioTransferenciaEstoque.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Transferência", "entre Estoques", "Detalhado"), imagem("relatorios/rel_transf_estoque_detalhado"), imagem("relatorios/rel_transf_estoque_detalhado_on"), RelatorioTransferenciaEstoqueDetalhado.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Transferência", "entre Estoques", "por Material"), imagem("relatorios/rel_estoque_almoxarifado_transf_estoque_material"), imagem("relatorios/rel_estoque_almoxarifado_transf_estoque_material_on"), RelatorioTransferenciaEstoqueMaterial.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Média", "de Transferência", "entre Estoques"), imagem("relatorios/rel_estoque_almoxarifado_media_transf_estoque_material"), imagem("relatorios/rel_estoque_almoxarifado_media_transf_estoque_material_on"), RelatorioMediaTransferencia.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Média Anual", "de Transferência", "entre Estoques"), imagem("relatorios/rel_estoque_almoxarifado_media_anual_transf_estoque_material"), imagem("relatorios/rel_estoque_almoxarifado_media_anual_transf_estoque_material_on"), RelatorioMediaAnualTransferenciaEstoque.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Comparativo", " de Média de", "Transferência ", "entre Estoques"), imagem("relatorios/rel_estoque_almoxarifado_compara_media_transf_estoque"), imagem("relatorios/rel_estoque_almoxarifado_compara_media_transf_estoque_on"), RelatorioComparativoMediaTransferenciaEstoque.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Inventário"), imagem("relatorios/rel_estoque_almoxarifado_inventario"), imagem("relatorios/rel_estoque_almoxarifado_inventario_on"), RelatorioInventario.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Manutenção", "de Estoque"), imagem("relatorios/rel_estoque_almoxarifado_manutencao"), imagem("relatorios/rel_estoque_almoxarifado_manutencao_on"), RelatorioEstoqueManual.getModuloAcesso()));
        // Controle de Qualidade reports, with one Não Conformidade subgroup of four leaves.
        item.addItem(grupo = new ItemMenu(montarHTML("Controle de", "Qualidade"), imagem("relatorios/rel_p_qc"), imagem("relatorios/rel_p_qc_on"), 0));
        grupo.addItem(subgrupo = new ItemMenu(montarHTML("Não", "Conformidade"), imagem("relatorios/rel_p_qc_nc"), imagem("relatorios/rel_p_qc_nc_on"), 0));
        subgrupo.addItem(new ItemMenu(montarHTML("Imprimir Não", "Conformidade"), imagem("relatorios/rel_qc_nc_naoconformidade"), imagem("relatorios/rel_qc_nc_naoconformidade_on"), ImprimirNaoConformidade.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Não Conformidade"), imagem("relatorios/rel_qc_nc_rel_naoconformidade"), imagem("relatorios/rel_qc_nc_rel_naoconformidade_on"), RelatorioNaoConformidade.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Não Conformidade", "Sem Análise"), imagem("relatorios/rel_qc_nc_rel_naoconformidade_analise"), imagem("relatorios/rel_qc_nc_rel_naoconformidade_analise_on"), RelatorioNaoConformidadeSemAnalise.getModuloAcesso()));
        subgrupo.addItem(new ItemMenu(montarHTML("Não Conformidade", "Sem Análise", "do Responsável"), imagem("relatorios/rel_qc_nc_rel_naoconformidade_responsavel"), imagem("relatorios/rel_qc_nc_rel_naoconformidade_responsavel_on"), RelatorioNaoConformidadeSemAnaliseResponsavel.getModuloAcesso()));

        // Integração top level. Web and Filial groups are fixed; a Lab. Apoio group follows only
        // when the database lists labs for the branch.
        menu.addItem(item = new ItemMenu("Integração", imagem("integracao/p_exportacao"), imagem("integracao/p_exportacao_on"), 0));
        item.addItem(grupo = new ItemMenu("Web", imagem("integracao/exp_web"), imagem("integracao/exp_web_on"), 0));
        grupo.addItem(new ItemMenu(montarHTML("Exportar", "para Web"), imagem("integracao/export_web"), imagem("integracao/export_web_on"), ExportacaoWeb.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Selecionar", "exportação"), imagem("integracao/sel_exp_web"), imagem("integracao/sel_exp_web_on"), SelecionarWeb.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Exportar", "requisição"), imagem("integracao/sel_exp_req_web"), imagem("integracao/sel_exp_req_web_on"), RequisicaoWeb.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu("Filial", imagem("integracao/p_exp_filial"), imagem("integracao/p_exp_filial_on"), 0));
        grupo.addItem(new ItemMenu(montarHTML("Exportar", "entre filiais"), imagem("integracao/export_filial"), imagem("integracao/export_filial_on"), ExportacaoFiliais.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Exportar exames", imagem("integracao/exportar_exames_xml"), imagem("integracao/exportar_exames_xml_on"), ExportacaoExames.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Importar exames", imagem("integracao/importar_exames_xml"), imagem("integracao/importar_exames_xml_on"), ImportacaoExames.getModuloAcesso()));
        // The Lab. Apoio entries are read only when a default branch is set; with a blank branch
        // they are left out entirely.
        if (!Funcoes.textoVazio(Variaveis.filialPadrao)) {
            // Statement from Conexao, closed after the try whatever happened inside it.
            Statement st = Conexao.getStatement();
            // Shared by both passes below so the configuration warning is shown at most once per
            // build.
            Boolean msgConfiguracaoExibida = Boolean.FALSE;
            try {
                ResultSet rs = new MenuSistemaService()
                        .carregaLabExternoMontaMenu(Variaveis.filialPadrao, st);
                // The group is created only when at least one row exists, and the do-while starts
                // on that first row.
                if (rs.next()) {
                    item.addItem(grupo = new ItemMenu("Lab. Apoio", imagem("integracao/p_lab_apoio"), imagem("integracao/p_lab_apoio_on"), 0));
                    do {
                        // The description is wrapped in parentheses and split on spaces so each
                        // word gets its own line. Example: "Lab Central" gives "(Lab" and
                        // "Central)", and the caption reads Importar, exames, (Lab, Central) on
                        // four lines.
                        String[] descricao = ("(" + rs.getString("lae_descricao") + ")").split(" ");
                        // An unrecognised protocol code yields null; that row gets no entry and
                        // triggers the one-time warning.
                        Protocolo p = Protocolo.getProtocolo(rs.getString("lae_protocolo"));
                        String[] img = {"", ""};
                        if (p != null) {
                            img = new String[]{p.getImgImpExames(false),
                                p.getImgImpResultado(false)
                            };
                            // The constraint carries the lab code, protocol and image names.
                            // getTela and getItemMenu(code, protocolo, codigo) read it to tell
                            // apart labs that share a protocol and therefore share
                            // FabricaImportador's access code.
                            LabExternoConstraints pro = new LabExternoConstraints(rs.getInt("lae_codigo"), p, img);
                            grupo.addItem(new ItemMenu(
                                    montarHTML(ArraysUtil.concatenar(new String[]{"Importar", "exames"}, descricao)),
                                    imagem(pro.getImgImpExames(false)),
                                    imagem(pro.getImgImpExames(true)),
                                    FabricaImportador.getModuloAcesso(p),
                                    pro));
                        } else {
                            if (!msgConfiguracaoExibida) {
                                msgConfiguracaoExibida = true;
                                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível buscar laboratórios externos, verifique a configuração.", Funcoes.MENSAGEM_AVISO);
                            }
                        }
                    } while (rs.next());
                    // Second pass over the same rows after rs.first() rewinds, so all Importar
                    // exames entries come before all Importar resultados entries. rs.first() needs
                    // a scrollable result set; on a forward-only one it throws into the catch
                    // below, and the resultados entries are left out.
                    if (rs.first()) {
                        do {
                            String[] descricao = ("(" + rs.getString("lae_descricao") + ")").split(" ");
                            Protocolo p = Protocolo.getProtocolo(rs.getString("lae_protocolo"));
                            String[] img = {"", ""};
                            if (p != null) {
                                img = new String[]{p.getImgImpExames(false),
                                    p.getImgImpResultado(false)
                                };
                                LabExternoConstraints pro = new LabExternoConstraints(rs.getInt("lae_codigo"), p, img);
                                // Same construction as the first pass, but with the resultado
                                // images and FabricaImportadorResultado's access code, which
                                // getTela tests after FabricaImportador's.
                                grupo.addItem(new ItemMenu(
                                        montarHTML(ArraysUtil.concatenar(new String[]{"Importar", "resultados"}, descricao)),
                                        imagem(pro.getImgImpResultado(false)),
                                        imagem(pro.getImgImpResultado(true)),
                                        FabricaImportadorResultado.getModuloAcesso(p),
                                        pro));
                            } else {
                                if (!msgConfiguracaoExibida) {
                                    msgConfiguracaoExibida = true;
                                    Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível buscar laboratórios externos, verifique a configuração.", Funcoes.MENSAGEM_AVISO);
                                }
                            }
                        } while (rs.next());
                    }
                }
            } catch (Exception ex) {
                // Errors from the query or either pass are reported with the tag "MenuSistema
                // (570)", and the build continues with the entries already added.
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "MenuSistema (570)");
            }
            // Reached after the try whether it completed or threw.
            Conexao.fecharStatement(st);
        }
        // Fixed integration entries. grupo is assigned but each stays a leaf, and most are flagged
        // with setOcultarSeFilialAlimentos(true).
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "SOC"), imagem("integracao/export_result_soc"), imagem("integracao/export_result_soc_on"), ExportacaoSoc.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "resultados", "para texto"), imagem("integracao/export_result_text"), imagem("integracao/export_result_text_on"), ExportarResultadoTexto.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        // Exportar Resultados para pdf carries no branch flag.
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Resultados para pdf"), imagem("integracao/export_result_pdf"), imagem("integracao/export_result_pdf_on"), ExportacaoResultadoPdf.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Nefrodata-ACD"), imagem("integracao/export_result_nefrodata"), imagem("integracao/export_result_nefrodata_on"), ExportarResultadoNefrodataACD.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Importar", "Nefrodata-ACD"), imagem("integracao/importar_resultado_nefrodata"), imagem("integracao/importar_resultado_nefrodata_on"), ImportarRequisicaoNefrodataAcd.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Clínica"), imagem("integracao/export_result_clinica"), imagem("integracao/export_result_clinica_on"), ExportarResultadoClinica.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Nephrosys"), imagem("integracao/export_result_nephrosys"), imagem("integracao/export_result_nephrosys_on"), ExportarResultadoNephrosys.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Importar", "Nephrosys"), imagem("integracao/importar_result_nephrosys"), imagem("integracao/importar_result_nephrosys_on"), ImportarNephrosys.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "NephrosysV2"), imagem("integracao/export_result_nephrosys"), imagem("integracao/export_result_nephrosys_on"), ExportarResultadoNephrosysV2.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Importar", "NephrosysV2"), imagem("integracao/importar_result_nephrosys"), imagem("integracao/importar_result_nephrosys_on"), ImportarNephrosysV2.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "São Lucas"), imagem("integracao/export_result_saolucas"), imagem("integracao/export_result_saolucas_on"), ExportarResultadoSaoLucas.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "S_Line"), imagem("integracao/export_result_sline"), imagem("integracao/export_result_sline_on"), ExportarResultadoSLine.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Consultar", "IDS Saúde"), imagem("integracao/export_result_ids"), imagem("integracao/export_result_ids_on"), ConsultarIDSSaude.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Resuline"), imagem("integracao/export_result_resuline"), imagem("integracao/export_result_resuline_on"), ExportarResultadoResuline.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "SIS-LABO"), imagem("integracao/export_result_sislabo"), imagem("integracao/export_result_sislabo_on"), ExportarResultadoSisLabo.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "resultados DialSist"), imagem("integracao/export_result_dialsist"), imagem("integracao/export_result_dialsist_on"), ExportarResultadoDialSist.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Save"), imagem("integracao/export_result_save"), imagem("integracao/export_result_save_on"), ExportarResultadoSave.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(true);
        // Integração off-line group with four leaves: new base, export, import and the integration
        // file viewer.
        item.addItem(grupo = new ItemMenu(montarHTML("Integração", "off-line"), imagem("integracao/integracao"), imagem("integracao/integracao_on"), 0));
        grupo.addItem(new ItemMenu("Nova base", imagem("integracao/nova_base"), imagem("integracao/nova_base_on"), NovaBase.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Exportar dados", imagem("integracao/integ_exporta"), imagem("integracao/integ_exporta_on"), ExportarDados.getModuloAcesso()));
        grupo.addItem(new ItemMenu("Importar dados", imagem("integracao/integ_importa"), imagem("integracao/integ_importa_on"), ImportarDados.getModuloAcesso()));
        grupo.addItem(new ItemMenu(montarHTML("Visualizar", "arquivo de", "integração"), imagem("integracao/integ_arquivo"), imagem("integ_arquivo_on"), ErroIntegracao.getModuloAcesso()));
        // Dmed, Solus and the two integration consultations carry no branch flags.
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Dmed"), imagem("integracao/export_result_dmed"), imagem("integracao/export_result_dmed_on"), JanelaDmed.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Recepção", "Solus"), imagem("integracao/export_result_solus"), imagem("integracao/export_result_solus_on"), RecepcaoSolus.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Consulta", "Integração", "Operadora"), imagem("integracao/consulta_operadora"), imagem("integracao/consulta_operadora_on"), ConsultaIntegracaoOperadora.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Consulta", "Integração", "Hospital"), imagem("integracao/consulta_hospital"), imagem("integracao/consulta_hospital_on"), ConsultaIntegracaoHospital.getModuloAcesso()));
        // Faturamento and Evtevex exports are flagged for clinic and veterinary branches.
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "Faturamento"), imagem("integracao/export_faturamento"), imagem("integracao/export_faturamento_on"), ExportarFaturamento.getModuloAcesso()));
        grupo.setOcultarSeFilialClinicas(true);
        grupo.setOcultarSeFilialVeterinaria(true);
        item.addItem(grupo = new ItemMenu(montarHTML("Exportar", "resultado", "Evtevex"), imagem("integracao/export_evtevex"), imagem("integracao/export_evtevex_on"), ExportarResultadoEvtevex.getModuloAcesso()));
        grupo.setOcultarSeFilialClinicas(true);
        grupo.setOcultarSeFilialVeterinaria(true);
        // Interface top level; it and each child below are explicitly given
        // setOcultarSeFilialAlimentos(false).
        menu.addItem(item = new ItemMenu("Interface", imagem("interface/pp_interfac"), imagem("interface/pp_interfac_on"), 0));
        item.setOcultarSeFilialAlimentos(false);
        // Interfaceamento is a leaf whose getTela branch reuses a kept screen rather than building
        // a new one.
        item.addItem(grupo = new ItemMenu("Interfaceamento", imagem("interface/p_interfac"), imagem("interface/p_interfac_on"), AbstractInterfaceamento.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(false);
        item.addItem(grupo = new ItemMenu("Configurações", imagem("interface/iconfiguracoes"), imagem("interface/iconfiguracoes_on"), 0));
        grupo.setOcultarSeFilialAlimentos(false);
        grupo.addItem(opcao = new ItemMenu("Equipamento", imagem("interface/config_interface"), imagem("interface/config_interface_on"), ConfigEquipamento.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(false);
        grupo.addItem(opcao = new ItemMenu(montarHTML("Relacionamento", "de campos"), imagem("interface/inter_relacionamento"), imagem("interface/inter_relacionamento_on"), ConfigLayout.getModuloAcesso()));
        opcao.setOcultarSeFilialAlimentos(false);
        item.addItem(grupo = new ItemMenu("Liberação de Exames", imagem("interface/interfac_conferencia"), imagem("interface/interfac_conferencia_on"), LiberacaoExame.getModuloAcesso()));
        grupo.setOcultarSeFilialAlimentos(false);
        // Mensagens top level: sent and received messages, and message auditing.
        menu.addItem(item = new ItemMenu("Mensagens", imagem("mensagem/p_mensagem"), imagem("mensagem/p_mensagem_on"), 0));
        item.addItem(grupo = new ItemMenu("Enviadas/Recebidas", imagem("mensagem/mensagem_enviada_recebida"), imagem("mensagem/mensagem_enviada_recebida_on"), TelaMensagens.getModuloAcesso()));
        item.addItem(grupo = new ItemMenu(montarHTML("Auditoria", "de mensagens"), imagem("mensagem/p_auditoria"), imagem("mensagem/p_auditoria_on"), AuditoriaMensagens.getModuloAcesso()));
        // Controle de Qualidade top level.
        menu.addItem(item = new ItemMenu(montarHTML("Controle", "de Qualidade"), imagem("qualidade/p_qualidade"), imagem("qualidade/p_qualidade_on"), 0));
        // item is reassigned to the Não Conformidade subgroup, so the four leaves below go into it
        // and Controle de Qualidade holds only that subgroup.
        item.addItem(item = new ItemMenu("Não Conformidade", imagem("qualidade/p_qualidade_nc"), imagem("qualidade/p_qualidade_nc_on"), 0));
        item.addItem(new ItemMenu(montarHTML("Abrir", "Não Conformidade"), imagem("qualidade/qualidade_abrir_nc"), imagem("qualidade/qualidade_abrir_nc_on"), AbrirNaoConformidade.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Analisar", "Não Conformidade"), imagem("qualidade/qualidade_analisar_nc"), imagem("qualidade/qualidade_analisar_nc_on"), AnalisarNaoConformidade.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Analisar", "Ação"), imagem("qualidade/qualidade_analisar_acao"), imagem("qualidade/qualidade_analisar_acao_on"), AnalisarAcao.getModuloAcesso()));
        item.addItem(new ItemMenu(montarHTML("Concluir", "Não Conformidade"), imagem("qualidade/qualidade_concluir_nc"), imagem("qualidade/qualidade_concluir_nc_on"), ConcluirNaoConformidade.getModuloAcesso()));
        // Action items at root level. Codes -1 and -2 are never tested because validarAcessos
        // checks positive codes only, so Logout, Alterar senha and Sair always show; Mudar filial
        // has a real code and is checked. acionouItem handles all four before getTela, which has
        // no branch for them.
        menu.addItem(logout = new ItemMenu("Logout", imagem("logout"), imagem("logout_on"), -1));
        menu.addItem(mudarSenha = new ItemMenu("Alterar senha", imagem("trocar_senha"), imagem("trocar_senha_on"), -1));
        menu.addItem(mudarFilial = new ItemMenu("Mudar filial", imagem("mudar_filial"), imagem("mudar_filial_on"), MudarFilial.getModuloAcesso()));
        menu.addItem(sair = new ItemMenu("Sair", imagem("sair"), imagem("sair_on"), -2));

    }


    /**
     * Loads an icon by appending ".jpg" to the name: "cadastros/cad_cidade" loads
     * "cadastros/cad_cidade.jpg".
     */
    private ImageIcon imagem(String nomeArquivo) {
        return ImagemUtils.carregaImagemEvtevex(nomeArquivo + ".jpg");
    }


    /**
     * Checa se tem alguma tela aberta no menu principal.
     */
    public boolean telaAberta() {
        // True when any visible child other than the PanelUsuario is present; hidden children do
        // not count, and a null panel gives false. acionouItem uses it to refuse opening a second
        // screen.
        if (panel != null) {
            Component c[] = panel.getComponents();
            for (int i = 0; i < c.length; i++) {
                if (c[i].isVisible() && !(c[i] instanceof PanelUsuario)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Swaps the icons of the first item found with this access code, in menu order; other items
     * sharing the code keep theirs. Nothing happens when no item matches or no menu has been
     * built.
     */
    public void trocarImagem(long acesso, ImageIcon imagem, ImageIcon imagemOn) {
        ItemMenu item = getItemMenu(acesso);
        if (item != null) {
            item.setImagem(imagem);
            item.setImagemOn(imagemOn);
            item.repaint();
            item.revalidate();
        }
    }


	// Maps a menu item's access code to the screen class and the instance to open.
	public Object[] getTela(ItemMenu item) {
		// Reads the clicked item's access code once. Each branch compares it with the getter
		// carregarItensDeMenu used for that item, so the two lists must change together.
		long codigo = item.getCodigoAcesso();
		// Branches are tested top to bottom and the first equal code wins, so order decides the
		// result only when two getters return the same value. Most branches build a new instance,
		// so each click creates a fresh screen; a code no branch matches falls through to null at
		// the end.
		if (codigo == Cidade.getModuloAcesso()) {
			// Cadastros > Cidades. Slot 0 is the class acionouItem searches for defineAcessos and
			// slot 1 the screen it adds.
			return new Object[] { Cidade.class, new Cidade() };
		} else if (codigo == Bairro.getModuloAcesso()) {
			// Cadastros > Bairros.
			return new Object[] { Bairro.class, new Bairro() };
		} else if (codigo == Coleta.getModuloAcesso()) {
			// Cadastros > Coletas.
			return new Object[] { Coleta.class, new Coleta() };
		} else if (codigo == Destino.getModuloAcesso()) {
			// One branch for the Destinos leaf, whichever of its two captions is shown.
			return new Object[] { Destino.class, new Destino() };
		} else if (codigo == Ala.getModuloAcesso()) {
			// Cadastros > Alas, an entry flagged for food branches.
			return new Object[] { Ala.class, new Ala() };
		} else if (codigo == UnidadeSaude.getModuloAcesso()) {
			// Cadastros > Unidades de saúde.
			return new Object[] { UnidadeSaude.class, new UnidadeSaude() };
		} else if (codigo == Filial.getModuloAcesso()) {
			// Cadastros > Filiais; the branch-change dialog at the root is handled in acionouItem,
			// not here.
			return new Object[] { Filial.class, new Filial() };
		} else if (codigo == Feriado.getModuloAcesso()) {
			// Cadastros > Feriados.
			return new Object[] { Feriado.class, new Feriado() };
		} else if (codigo == TipoMaterial.getModuloAcesso()) {
			// First of the Materiais leaves. The group's own code 101300000 has no branch here,
			// and the listener is registered on leaves only.
			return new Object[] { TipoMaterial.class, new TipoMaterial() };
		} else if (codigo == UnidadeMedida.getModuloAcesso()) {
			// Unidade de medida, second Materiais leaf.
			return new Object[] { UnidadeMedida.class,
					new UnidadeMedida() };
		} else if (codigo == Material.getModuloAcesso()) {
			// Material cadastro.
			return new Object[] { Material.class, new Material() };
		} else if (codigo == EmbalagemRecebida.getModuloAcesso()) {
			// Embalagens recebidas.
			return new Object[] { EmbalagemRecebida.class,
					new EmbalagemRecebida() };
		} else if (codigo == CelulaEstoque.getModuloAcesso()) {
			// Células de estoque.
			return new Object[] { CelulaEstoque.class,
					new CelulaEstoque() };
		} else if (codigo == FichaTecnica.getModuloAcesso()) {
			// Ficha Técnica, the last Materiais leaf.
			return new Object[] { FichaTecnica.class,
					new FichaTecnica() };
		} else if (codigo == Especialidade.getModuloAcesso()) {
			// Especialidade, under Médicos.
			return new Object[] { Especialidade.class,
					new Especialidade() };
		} else if (codigo == Medico.getModuloAcesso()) {
			// The Médico leaf, shown as Médico or Coletador.
			return new Object[] { Medico.class, new Medico() };
		} else if (codigo == Prioridade.getModuloAcesso()) {
			// Prioridade, first Convênios leaf.
			return new Object[] { Prioridade.class,
					new Prioridade() };
		} else if (codigo == TabelaPreco.getModuloAcesso()) {
			// Tabela de preços cadastro; the price-table reports have their own branches further
			// down.
			return new Object[] { TabelaPreco.class,
					new TabelaPreco() };
		} else if (codigo == Rota.getModuloAcesso()) {
			// Rota cadastro.
			return new Object[] { Rota.class, new Rota() };
		} else if (codigo == Convenio.getModuloAcesso()) {
			// Convênio cadastro.
			return new Object[] { Convenio.class, new Convenio() };
		} else if (codigo == Principios.getModuloAcesso()) {
			// Princípio ativo, in the Medicamentos subgroup.
			return new Object[] { Principios.class,
					new Principios() };
		} else if (codigo == Medicamento.getModuloAcesso()) {
			// Medicamento cadastro.
			return new Object[] { Medicamento.class,
					new Medicamento() };
		} else if (codigo == Situacao.getModuloAcesso()) {
			// Situação, directly under Exames.
			return new Object[] { Situacao.class, new Situacao() };
		} else if (codigo == IdentificadorLamina.getModuloAcesso()) {
			// Identificador de lâmina; the Triagem Identificar lâmina screen is a different class
			// with its own branch.
			return new Object[] { IdentificadorLamina.class,
					new IdentificadorLamina() };
		} else if (codigo == Setor.getModuloAcesso()) {
			// Setor cadastro.
			return new Object[] { Setor.class, new Setor() };
		} else if (codigo == Metodologia.getModuloAcesso()) {
			// Metodologia cadastro.
			return new Object[] { Metodologia.class,
					new Metodologia() };
		} else if (codigo == TipoMaterialColeta.getModuloAcesso()) {
			// Tipo Material coletado.
			return new Object[] { TipoMaterialColeta.class,
					new TipoMaterialColeta() };
		} else if (codigo == MaterialColeta.getModuloAcesso()) {
			// Material coletado.
			return new Object[] { MaterialColeta.class,
					new MaterialColeta() };
		} else if (codigo == Recipiente.getModuloAcesso()) {
			// Recipiente cadastro.
			return new Object[] { Recipiente.class,
					new Recipiente() };
		} else if (codigo == Historico.getModuloAcesso()) {
			// Histórico cadastro; the financial Histórico padrão has its own branch.
			return new Object[] { Historico.class,
					new Historico() };
		} else if (codigo == Grupo.getModuloAcesso()) {
			// Grupo cadastro.
			return new Object[] { Grupo.class, new Grupo() };
		} else if (codigo == PrazoEntrega.getModuloAcesso()) {
			// Prazo de entrega.
			return new Object[] { PrazoEntrega.class,
					new PrazoEntrega() };
		} else if (codigo == Layout.getModuloAcesso()) {
			// Modelo, built from the Layout class.
			return new Object[] { Layout.class, new Layout() };
		} else if (codigo == Interface.getModuloAcesso()) {
			// Interface cadastro under Exames; the Interface menu's Interfaceamento entry is a
			// different branch further down.
			return new Object[] { Interface.class,
					new Interface() };
		} else if (codigo == Exame.getModuloAcesso()) {
			// Exame cadastro.
			return new Object[] { Exame.class, new Exame() };
		} else if (codigo == AgrupaFaturamento.getModuloAcesso()) {
			// Exames/Faturamento agrupamento.
			return new Object[] { AgrupaFaturamento.class,
					new AgrupaFaturamento() };
		} else if (codigo == AgrupaRequisicao.getModuloAcesso()) {
			// Exames/Requisição agrupamento.
			return new Object[] { AgrupaRequisicao.class,
					new AgrupaRequisicao() };
		} else if (codigo == AgrupaSituacao.getModuloAcesso()) {
			// Exames/Situação agrupamento.
			return new Object[] { AgrupaSituacao.class,
					new AgrupaSituacao() };
		} else if (codigo == LabExterno.getModuloAcesso()) {
			// Cadastro of external labs. The per-lab import entries built from the database are
			// matched by the constraint branches further down, not here.
			return new Object[] { LabExterno.class,
					new LabExterno() };
		} else if (codigo == Cid10.getModuloAcesso()) {
			// CID-10 cadastro.
			return new Object[] { Cid10.class, new Cid10() };
		} else if (codigo == Orcamento.getModuloAcesso()) {
			// Orçamentos, first Recepção leaf.
			return new Object[] { Orcamento.class,
					new Orcamento() };
		} else if (codigo == Paciente.getModuloAcesso()) {
			// Receives this menu's tipoFilial as it stands when the item is clicked.
			return new Object[] { Paciente.class,
					new Paciente(this.tipoFilial) };
		} else if (codigo == Agendamento.getModuloAcesso()) {
			// Agenda, inside the Recepção Agendamento subgroup.
			return new Object[] { Agendamento.class,
					new Agendamento() };
		} else if (codigo == PreAgendamento.getModuloAcesso()) {
			// Pré-Agendamento.
			return new Object[] { PreAgendamento.class,
					new PreAgendamento() };
		} else if (codigo == Requisicao.getModuloAcesso()) {
			// Requisições receives the same tipoFilial as Pacientes.
			return new Object[] { Requisicao.class,
					new Requisicao(this.tipoFilial) };
		} else if (codigo == ColetarMaterial.getModuloAcesso()) {
			// Plain collection screen.
			return new Object[] { ColetarMaterial.class,
					new ColetarMaterial() };
		} else if (codigo == ColetarMaterialGHosp.getModuloAcesso()) {
			// G-Hosp collection screen.
			return new Object[] { ColetarMaterialGHosp.class,
					new ColetarMaterialGHosp() };
		} else if (codigo == ColetarMaterialSalux.getModuloAcesso()) {
			// Salux collection screen.
			return new Object[] { ColetarMaterialSalux.class,
					new ColetarMaterialSalux() };
		} else if (codigo == ReceberMaterial.getModuloAcesso()) {
			// The simple name resolves to the recepção ReceberMaterial through the import; the
			// Triagem screen of the same name has its own fully qualified branch further down.
			return new Object[] { ReceberMaterial.class,
					new ReceberMaterial() };
		} else if (codigo == EntregaResultado.getModuloAcesso()) {
			// Entrega de resultados.
			return new Object[] { EntregaResultado.class,
					new EntregaResultado() };
		} else if (codigo == ContrassenhaExames.getModuloAcesso()) {
			// Recepção Contrassenha, a class separate from the financial Contrassenha.
			return new Object[] { ContrassenhaExames.class,
					new ContrassenhaExames() };
		} else if (codigo == EntregarResultadoLote.getModuloAcesso()) {
			// Entrega de resultados por lote.
			return new Object[] { EntregarResultadoLote.class,
					new EntregarResultadoLote() };
		} else if (codigo == CaixaRecepcao.getModuloAcesso()) {
			// Recepção Caixa; the Caixa consultation and report are other classes.
			return new Object[] { CaixaRecepcao.class,
					new CaixaRecepcao() };
		} else if (codigo == DigitacaoConferencia
				.getModuloAcessoDigitacao()) {
			// Digitação: first argument 0, followed by false and three nulls; the conferência
			// branch below differs only in passing 1.
			return new Object[] { DigitacaoConferencia.class,
					new DigitacaoConferencia(0, false, null, null,
							null) };
		} else if (codigo == DigitacaoConferencia
				.getModuloAcessoConferencia()) {
			// Conferência: same constructor with 1.
			return new Object[] { DigitacaoConferencia.class,
					new DigitacaoConferencia(1, false, null, null,
							null) };
		} else if (codigo == DigitacaoConferenciaLote
				.getModuloAcessoDigitacao()) {
			// Digitação em lote: DigitacaoConferenciaLote(0).
			return new Object[] {
					DigitacaoConferenciaLote.class,
					new DigitacaoConferenciaLote(0) };
		} else if (codigo == DigitacaoConferenciaLote
				.getModuloAcessoConferencia()) {
			// Conferência em lote: DigitacaoConferenciaLote(1).
			return new Object[] {
					DigitacaoConferenciaLote.class,
					new DigitacaoConferenciaLote(1) };
		} else if (codigo == DigitacaoDadosBrutos.getModuloAcesso()) {
			// Dados Brutos.
			return new Object[] { DigitacaoDadosBrutos.class,
					new DigitacaoDadosBrutos() };
		} else if (codigo == DigitacaoIncerteza.getModuloAcesso()) {
			// Incerteza.
			return new Object[] { DigitacaoIncerteza.class,
					new DigitacaoIncerteza() };
		} else if (codigo == LaudoImpressaoAutomatica
				.getModuloAcesso()) {
			// One branch serves both Automática print entries, under Recepção and Resultados,
			// which carry the same code.
			return new Object[] { LaudoImpressaoAutomatica.class,
					new LaudoImpressaoAutomatica() };
		} else if (codigo == MapaImpressaoAutomatica.getModuloAcesso()) {
			// Triagem > Mapas > Automática.
			return new Object[] { MapaImpressaoAutomatica.class,
					new MapaImpressaoAutomatica() };
		} else if (codigo == FrmImpressaoLote.getModuloAcessoLaudo()) {
			// One FrmImpressaoLote class serves three entries. The constructor value must match the
			// getter above it.
			return new Object[] { FrmImpressaoLote.class,
					new FrmImpressaoLote(FrmImpressaoLote.LAUDO) };
		} else if (codigo == FrmImpressaoLote.getModuloAcessoMapa()) {
			// Triagem > Mapas > Lote.
			return new Object[] { FrmImpressaoLote.class,
					new FrmImpressaoLote(FrmImpressaoLote.MAPA) };
		} else if (codigo == FrmImpressaoLote.getModuloAcessoProtocolo()) {
			// Recepção > Impressão > Protocolo de Destino.
			return new Object[] { FrmImpressaoLote.class,
					new FrmImpressaoLote(FrmImpressaoLote.PROTOCOLO) };
		} else if (codigo == FrmImpressaoRequisicao.getModuloAcessoLaudo()) {
			// FrmImpressaoRequisicao has only two entries, laudo and mapa.
			return new Object[] { FrmImpressaoRequisicao.class,
					new FrmImpressaoRequisicao(FrmImpressaoRequisicao.LAUDO) };
		} else if (codigo == FrmImpressaoRequisicao.getModuloAcessoMapa()) {
			// Triagem > Mapas > Requisição.
			return new Object[] { FrmImpressaoRequisicao.class,
					new FrmImpressaoRequisicao(FrmImpressaoRequisicao.MAPA) };
		} else if (codigo == EnviarEmailResultado.getModuloAcesso()) {
			// Enviar e-mail, the last Resultados leaf.
			return new Object[] { EnviarEmailResultado.class,
					new EnviarEmailResultado() };
		} else if (codigo == Geral.getModuloAcesso()) {
			// Configurações > Geral.
			return new Object[] { Geral.class, new Geral() };
		} else if (codigo == Estacao.getModuloAcesso()) {
			// Estação.
			return new Object[] { Estacao.class, new Estacao() };
		} else if (codigo == Estacoes.getModuloAcesso()) {
			// Estações.
			return new Object[] { Estacoes.class,
					new Estacoes() };
		} else if (codigo == TipoUsuario.getModuloAcesso()) {
			// Tipo de usuário.
			return new Object[] { TipoUsuario.class,
					new TipoUsuario() };
		} else if (codigo == Usuario.getModuloAcesso()) {
			// Usuário cadastro.
			return new Object[] { Usuario.class, new Usuario() };
		} else if (codigo == ConsoleSQL.getModuloAcesso()) {
			// Administração > Console SQL.
			return new Object[] { ConsoleSQL.class,
					new ConsoleSQL() };
		} else if (codigo == RequisicaoExcluida.getModuloAcesso()) {
			// Requisições excluídas.
			return new Object[] {
					RequisicaoExcluida.class,
					new RequisicaoExcluida() };
		} else if (codigo == AuditoriaLog.getModuloAcesso()) {
			// Auditoria de log.
			return new Object[] { AuditoriaLog.class,
					new AuditoriaLog() };
		} else if (codigo == ImprimirLayoutExame.getModuloAcesso()) {
			// Impressão de modelos.
			return new Object[] { ImprimirLayoutExame.class,
					new ImprimirLayoutExame() };
		} else if (codigo == ConsultaErroParada.getModuloAcesso()) {
			// Visualizar logs de erro.
			return new Object[] { ConsultaErroParada.class,
					new ConsultaErroParada() };
		} else if (codigo == Banco.getModuloAcesso()) {
			// Banco, in Cadastros > Financeiro > Contas.
			return new Object[] { Banco.class, new Banco() };
		} else if (codigo == Agencia.getModuloAcesso()) {
			// Agência.
			return new Object[] { Agencia.class, new Agencia() };
		} else if (codigo == HistoricoPadrao.getModuloAcesso()) {
			// Histórico padrão.
			return new Object[] { HistoricoPadrao.class,
					new HistoricoPadrao() };
		} else if (codigo == Conta.getModuloAcesso()) {
			// Conta.
			return new Object[] { Conta.class, new Conta() };
		} else if (codigo == FaturaExames.getModuloAcesso()) {
			// Financeiro > Faturamento > Exames.
			return new Object[] { FaturaExames.class,
					new FaturaExames() };
		} else if (codigo == FaturaLote.getModuloAcesso()) {
			// Faturamento por Lote.
			return new Object[] { FaturaLote.class,
					new FaturaLote() };
		} else if (codigo == ConferenciaFatura.getModuloAcesso()) {
			// Faturamento Conferência.
			return new Object[] { ConferenciaFatura.class,
					new ConferenciaFatura() };
		} else if (codigo == EstornoFatura.getModuloAcesso()) {
			// Estorno de fatura.
			return new Object[] { EstornoFatura.class,
					new EstornoFatura() };
		} else if (codigo == ReimprimirFatura.getModuloAcesso()) {
			// Reimpressão de Fatura.
			return new Object[] { ReimprimirFatura.class,
					new ReimprimirFatura() };
		} else if (codigo == ConferenciaGuias.getModuloAcesso()) {
			// Conferência de Guias.
			return new Object[] { ConferenciaGuias.class,
					new ConferenciaGuias() };
		} else if (codigo == NotaFiscalSaida.getModuloAcesso()) {
			// Nota Fiscal de Pessoa Jurídica.
			return new Object[] { NotaFiscalSaida.class,
					new NotaFiscalSaida() };
		} else if (codigo == EstornoCancelamentoNota
				.getModuloAcesso()) {
			// Estorno/Cancelamento of Pessoa Jurídica notes.
			return new Object[] {
					EstornoCancelamentoNota.class,
					new EstornoCancelamentoNota() };
		} else if (codigo == EstornoCancelamentoNotaFiscalPessoaFisica
				.getModuloAcesso()) {
			// Estorno/Cancelamento of Pessoa Física notes.
			return new Object[] {
					EstornoCancelamentoNotaFiscalPessoaFisica.class,
					new EstornoCancelamentoNotaFiscalPessoaFisica() };
		} else if (codigo == EstornoCancelamentoNotaFiscalEmpresa
				.getModuloAcesso()) {
			// Estorno/Cancelamento of Empresa notes.
			return new Object[] {
					EstornoCancelamentoNotaFiscalEmpresa.class,
					new EstornoCancelamentoNotaFiscalEmpresa() };
		} else if (codigo == ImprimirNotaFiscal.getModuloAcesso()) {
			// Reimprimir Nota Fiscal de Pessoa Jurídica.
			return new Object[] { ImprimirNotaFiscal.class,
					new ImprimirNotaFiscal() };
		} else if (codigo == ImprimirNotaFiscalPessoaFisica
				.getModuloAcesso()) {
			// Nota Fiscal de Pessoa Física.
			return new Object[] {
					ImprimirNotaFiscalPessoaFisica.class,
					new ImprimirNotaFiscalPessoaFisica() };
		} else if (codigo == AuditoriaIPERGS.getModuloAcesso()) {
			// Auditoria IPERGS.
			return new Object[] { AuditoriaIPERGS.class,
					new AuditoriaIPERGS() };
		} else if (codigo == Comissao.getModuloAcesso()) {
			// Comissão.
			return new Object[] { Comissao.class,
					new Comissao() };
		} else if (codigo == ExportarFaturas.getModuloAcesso()) {
			// Exportar Faturas.
			return new Object[] { ExportarFaturas.class,
					new ExportarFaturas() };
		} else if (codigo == ImprimirNotaFiscalEmpresa
				.getModuloAcesso()) {
			// Nota Fiscal para Empresa.
			return new Object[] {
					ImprimirNotaFiscalEmpresa.class,
					new ImprimirNotaFiscalEmpresa() };
		} else if (codigo == Contrassenha.getModuloAcesso()) {
			// Contrassenha de Exames, the no-argument getter and constructor.
			return new Object[] { Contrassenha.class,
					new Contrassenha() };
		} else if (codigo == Contrassenha
				.getModuloAcesso(1)) {
			// Contrassenha de Pagamento Mínimo, index 1 in both getter and constructor.
			return new Object[] {
					Contrassenha.class,
					new Contrassenha(1) };
		} else if (codigo == SolicitarCotacao.getModuloAcesso()) {
			// Solicitar Cotação, first Estoque > Cotação leaf.
			return new Object[] { SolicitarCotacao.class,
					new SolicitarCotacao() };
		} else if (codigo == AbrirCotacao.getModuloAcesso()) {
			// Abrir Cotação.
			return new Object[] { AbrirCotacao.class,
					new AbrirCotacao() };
		} else if (codigo == IncluirPrecos.getModuloAcesso()) {
			// Incluir Preços.
			return new Object[] { IncluirPrecos.class,
					new IncluirPrecos() };
		} else if (codigo == FinalizarCotacao.getModuloAcesso()) {
			// Finalizar Cotação.
			return new Object[] { FinalizarCotacao.class,
					new FinalizarCotacao() };
		} else if (codigo == PedidoCompra.getModuloAcesso()) {
			// Pedido de Compra.
			return new Object[] { PedidoCompra.class,
					new PedidoCompra() };
		} else if (codigo == AutorizacaoCompra.getModuloAcesso()) {
			// Autorização de Compra.
			return new Object[] { AutorizacaoCompra.class,
					new AutorizacaoCompra() };
		} else if (codigo == NotaFiscalEntrada.getModuloAcesso()) {
			// Nota Fiscal de Entrada.
			return new Object[] { NotaFiscalEntrada.class,
					new NotaFiscalEntrada() };
		} else if (codigo == AutorizacaoFinanceira.getModuloAcesso()) {
			// Autorização Financeira.
			return new Object[] { AutorizacaoFinanceira.class,
					new AutorizacaoFinanceira() };
		} else if (codigo == CancelamentoNotaEntrada.getModuloAcesso()) {
			// Cancelamento de Nota Fiscal de Entrada.
			return new Object[] { CancelamentoNotaEntrada.class,
					new CancelamentoNotaEntrada() };
		} else if (codigo == ConferenciaEntrada.getModuloAcesso()) {
			// Conferência de Entrada, in Almoxarifado.
			return new Object[] { ConferenciaEntrada.class,
					new ConferenciaEntrada() };
		} else if (codigo == ConferenciaEstoque.getModuloAcesso()) {
			// Conferência de Estoque.
			return new Object[] { ConferenciaEstoque.class,
					new ConferenciaEstoque() };
		} else if (codigo == RequisicaoMaterial.getModuloAcesso()) {
			// Requisição de Material.
			return new Object[] { RequisicaoMaterial.class,
					new RequisicaoMaterial() };
		} else if (codigo == RequisicaoMaterialKits.getModuloAcesso()) {
			// Requisição de Material para Kit.
			return new Object[] {
					RequisicaoMaterialKits.class,
					new RequisicaoMaterialKits() };
		} else if (codigo == MontagemKit.getModuloAcesso()) {
			// Montagem de Kit.
			return new Object[] { MontagemKit.class,
					new MontagemKit() };
		} else if (codigo == ConferenciaTransferencia
				.getModuloAcesso()) {
			// Conferência de Transferência.
			return new Object[] {
					ConferenciaTransferencia.class,
					new ConferenciaTransferencia() };
		} else if (codigo == Patrimonios.getModuloAcesso()) {
			// Patrimônios.
			return new Object[] { Patrimonios.class,
					new Patrimonios() };
		} else if (codigo == ManutencaoEstoque.getModuloAcesso()) {
			// Manutenção de Estoque.
			return new Object[] { ManutencaoEstoque.class,
					new ManutencaoEstoque() };
		} else if (codigo == TransferenciaEstoque.getModuloAcesso()) {
			// Transferência entre Estoques.
			return new Object[] { TransferenciaEstoque.class,
					new TransferenciaEstoque() };
		} else if (codigo == EstornoTransferenciaEstoque
				.getModuloAcesso()) {
			// Estorno de Transferência entre Estoques.
			return new Object[] {
					EstornoTransferenciaEstoque.class,
					new EstornoTransferenciaEstoque() };
		} else if (codigo == EstornoConferenciaEntrada
				.getModuloAcesso()) {
			// Estorno de Conferência de Entrada.
			return new Object[] {
					EstornoConferenciaEntrada.class,
					new EstornoConferenciaEntrada() };
		} else if (codigo == AberturaFechamentoLote.getModuloAcesso()) {
			// Abertura e fechamento de lotes, the last Almoxarifado leaf.
			return new Object[] {
					AberturaFechamentoLote.class,
					new AberturaFechamentoLote() };
		} else if (codigo == TotalPorRecebido.getModuloAcesso()) {
			// First of the Consultas > Gráficos branches: total de requisições por valor recebido.
			return new Object[] { TotalPorRecebido.class,
					new TotalPorRecebido() };
		} else if (codigo == RequisicaoPorConvenio.getModuloAcesso()) {
			// Requisições por convênio chart.
			return new Object[] {
					RequisicaoPorConvenio.class,
					new RequisicaoPorConvenio() };
		} else if (codigo == ExamesRealizadosAtraso.getModuloAcesso()) {
			// Exames realizados em atraso chart.
			return new Object[] {
					ExamesRealizadosAtraso.class,
					new ExamesRealizadosAtraso() };
		} else if (codigo == RequisicaoPorMedico.getModuloAcesso()) {
			// Requisições por médico chart, shown also as por coletador.
			return new Object[] {
					RequisicaoPorMedico.class,
					new RequisicaoPorMedico() };
		} else if (codigo == RequisicaoPorHora.getModuloAcesso()) {
			// Requisições por hora chart.
			return new Object[] {
					RequisicaoPorHora.class,
					new RequisicaoPorHora() };
		} else if (codigo == RequisicaoPorDia.getModuloAcesso()) {
			// Requisições por dia chart.
			return new Object[] {
					RequisicaoPorDia.class,
					new RequisicaoPorDia() };
		} else if (codigo == PacientesPorIndicacao.getModuloAcesso()) {
			// Pacientes por indicação chart.
			return new Object[] {
					PacientesPorIndicacao.class,
					new PacientesPorIndicacao() };
		} else if (codigo == PacientesPorEmpresa.getModuloAcesso()) {
			// Pacientes por empresa chart.
			return new Object[] {
					PacientesPorEmpresa.class,
					new PacientesPorEmpresa() };
		} else if (codigo == ExamesPorMedico.getModuloAcesso()) {
			// Exames por médico chart.
			return new Object[] { ExamesPorMedico.class,
					new ExamesPorMedico() };
		} else if (codigo == PercentualExameRealizado.getModuloAcesso(1)) {
			// Index 1 of the getter becomes the TIPO_REALIZADOS constant for the constructor.
			return new Object[] { PercentualExameRealizado.class,
					new PercentualExameRealizado(PercentualExameRealizado.TIPO_REALIZADOS) };
		} else if (codigo == ExameRealizadoPorSetor.getModuloAcesso()) {
			// Exames realizados por setor chart.
			return new Object[] {
					ExameRealizadoPorSetor.class,
					new ExameRealizadoPorSetor() };
		} else if (codigo == PercentualExameRealizado.getModuloAcesso(2)) {
			// Index 2 becomes TIPO_SOLICITADOS.
			return new Object[] { PercentualExameRealizado.class,
					new PercentualExameRealizado(PercentualExameRealizado.TIPO_SOLICITADOS) };
		} else if (codigo == PacientesPorBairro.getModuloAcesso()) {
			// Pacientes por bairro chart; the Gerencial report of the same name is another class.
			return new Object[] { PacientesPorBairro.class,
					new PacientesPorBairro() };
		} else if (codigo == PacientesPorCidade.getModuloAcesso()) {
			// Pacientes por cidade chart.
			return new Object[] { PacientesPorCidade.class,
					new PacientesPorCidade() };
		} else if (codigo == AcumuladoColetaExame.getModuloAcesso()) {
			// Exames por coleta chart.
			return new Object[] {
					AcumuladoColetaExame.class,
					new AcumuladoColetaExame() };
		} else if (codigo == ExamesRecoleta.getModuloAcesso()) {
			// Exames com recoleta chart.
			return new Object[] { ExamesRecoleta.class,
					new ExamesRecoleta() };
		} else if (codigo == ExamesRealizadosAtraso.getModuloAcesso()) {
			return new Object[] {
					ExamesRealizadosAtraso.class,
					new ExamesRealizadosAtraso() };
		} else if (codigo == ConsultaFaturaExames.getModuloAcesso()) {
			// Consultas > Faturamento > Exames.
			return new Object[] {
					ConsultaFaturaExames.class,
					new ConsultaFaturaExames() };
		} else if (codigo == NotaFiscalCadastro.getModuloAcesso()) {
			// Notas Fiscais de Saída por Cadastro.
			return new Object[] { NotaFiscalCadastro.class,
					new NotaFiscalCadastro() };
		} else if (codigo == NotaFiscalConsulta.getModuloAcesso()) {
			// Nota Fiscal de Saída consultation.
			return new Object[] { NotaFiscalConsulta.class,
					new NotaFiscalConsulta() };
		} else if (codigo == ConsultaNotaFiscalEntradaFornecedor
				.getModuloAcesso()) {
			// Notas Fiscais de Entrada por Fornecedor.
			return new Object[] {
					ConsultaNotaFiscalEntradaFornecedor.class,
					new ConsultaNotaFiscalEntradaFornecedor() };
		} else if (codigo == ConsultaFaturamento.getModuloAcesso()) {
			// Faturamento consultation.
			return new Object[] {
					ConsultaFaturamento.class,
					new ConsultaFaturamento() };
		} else if (codigo == ConsultaCaixa.getModuloAcesso()) {
			// Consultas > Financeiro > Caixa.
			return new Object[] { ConsultaCaixa.class,
					new ConsultaCaixa() };
		} else if (codigo == VerificacaoEstoque.getModuloAcesso()) {
			// Verificação de Estoque.
			return new Object[] { VerificacaoEstoque.class,
					new VerificacaoEstoque() };
		} else if (codigo == HistoricoMaterial.getModuloAcesso()) {
			// Histórico de Material.
			return new Object[] { HistoricoMaterial.class,
					new HistoricoMaterial() };
		} else if (codigo == ConsultaRequisicoes.getModuloAcesso()) {
			// Consultas > Recepção > Requisições.
			return new Object[] {
					ConsultaRequisicoes.class,
					new ConsultaRequisicoes() };
		} else if (codigo == PrevisaoRecebimentoMaterial
				.getModuloAcesso()) {
			// Previsão de recebimento de materiais.
			return new Object[] {
					PrevisaoRecebimentoMaterial.class,
					new PrevisaoRecebimentoMaterial() };
		} else if (codigo == ConsultaMaterialEnviado
				.getModuloAcesso()) {
			// Materiais Enviados.
			return new Object[] {
					ConsultaMaterialEnviado.class,
					new ConsultaMaterialEnviado() };
		} else if (codigo == ConsultaSoroteca.getModuloAcesso()) {
			// Soroteca consultation.
			return new Object[] { ConsultaSoroteca.class,
					new ConsultaSoroteca() };
		} else if (codigo == TransferenciaEstantes.getModuloAcesso()) {
			// Transferência de Estantes.
			return new Object[] {
					TransferenciaEstantes.class,
					new TransferenciaEstantes() };
		} else if (codigo == DescarteEstante.getModuloAcesso()) {
			// Descarte de Estantes.
			return new Object[] { DescarteEstante.class,
					new DescarteEstante() };
		} else if (codigo == SolicitarTubo.getModuloAcesso()) {
			// Solicitação de Tubo.
			return new Object[] { SolicitarTubo.class,
					new SolicitarTubo() };
		} else if (codigo == RetiradaTubo.getModuloAcesso()) {
			// Retirada de Tubos.
			return new Object[] { RetiradaTubo.class,
					new RetiradaTubo() };
		} else if (codigo == MonitorPromessa.getModuloAcesso()) {
			// Monitor de Promessas.
			return new Object[] { MonitorPromessa.class,
					new MonitorPromessa() };
		} else if (codigo == ExportacaoWeb.getModuloAcesso()) {
			// Exportar para Web.
			return new Object[] { ExportacaoWeb.class,
					new ExportacaoWeb() };
		} else if (codigo == RequisicaoWeb.getModuloAcesso()) {
			// Exportar requisição para Web.
			return new Object[] { RequisicaoWeb.class,
					new RequisicaoWeb() };
		} else if (codigo == ExportacaoFiliais.getModuloAcesso()) {
			// Exportar entre filiais.
			return new Object[] { ExportacaoFiliais.class,
					new ExportacaoFiliais() };
		} else if (codigo == ExportacaoExames.getModuloAcesso()) {
			// Exportar exames.
			return new Object[] { ExportacaoExames.class,
					new ExportacaoExames() };
		} else if (codigo == ImportacaoExames.getModuloAcesso()) {
			// Importar exames.
			return new Object[] { ImportacaoExames.class,
					new ImportacaoExames() };
		} else if (codigo == SelecionarWeb.getModuloAcesso()) {
			// Selecionar exportação Web.
			return new Object[] { SelecionarWeb.class,
					new SelecionarWeb() };
		} else if (codigo == ExportarResultadoTexto.getModuloAcesso()) {
			// Exportar resultados para texto.
			return new Object[] {
					ExportarResultadoTexto.class,
					new ExportarResultadoTexto() };
		} else if (codigo == ExportacaoResultadoPdf.getModuloAcesso()) {
			// Exportar Resultados para pdf.
			return new Object[] {
					ExportacaoResultadoPdf.class,
					new ExportacaoResultadoPdf() };
		} else if (codigo == ExportarResultadoNefrodataACD
				.getModuloAcesso()) {
			// Exportar Nefrodata-ACD.
			return new Object[] {
					ExportarResultadoNefrodataACD.class,
					new ExportarResultadoNefrodataACD() };
		} else if (codigo == ImportarRequisicaoNefrodataAcd
				.getModuloAcesso()) {
			// Importar Nefrodata-ACD.
			return new Object[] {
					ImportarRequisicaoNefrodataAcd.class,
					new ImportarRequisicaoNefrodataAcd() };
		} else if (codigo == ExportarResultadoNephrosys.getModuloAcesso()) {
			// Exportar Nephrosys.
			return new Object[] {
					ExportarResultadoNephrosys.class,
					new ExportarResultadoNephrosys() };
		} else if (codigo == ImportarNephrosys.getModuloAcesso()) {
			// Importar Nephrosys.
			return new Object[] { ImportarNephrosys.class,
					new ImportarNephrosys() };
		} else if (codigo == ExportarResultadoNephrosysV2
				.getModuloAcesso()) {
			// Exportar NephrosysV2.
			return new Object[] {
					ExportarResultadoNephrosysV2.class,
					new ExportarResultadoNephrosysV2() };
		} else if (codigo == ImportarNephrosysV2.getModuloAcesso()) {
			// Importar NephrosysV2.
			return new Object[] { ImportarNephrosysV2.class,
					new ImportarNephrosysV2() };
		} else if (codigo == ExportarResultadoClinica.getModuloAcesso()) {
			// Exportar Clínica.
			return new Object[] {
					ExportarResultadoClinica.class,
					new ExportarResultadoClinica() };
		} else if (codigo == ConsultarIDSSaude.getModuloAcesso()) {
			// Consultar IDS Saúde.
			return new Object[] {
					ConsultarIDSSaude.class,
					new ConsultarIDSSaude() };
		} else if (codigo == ExportacaoSoc.getModuloAcesso()) {
			// Exportar SOC.
			return new Object[] { ExportacaoSoc.class,
					new ExportacaoSoc() };
		} else if (codigo == NovaBase.getModuloAcesso()) {
			// Nova base, in Integração off-line.
			return new Object[] { NovaBase.class,
					new NovaBase() };
		} else if (codigo == ExportarDados.getModuloAcesso()) {
			// Exportar dados.
			return new Object[] { ExportarDados.class,
					new ExportarDados() };
		} else if (codigo == ImportarDados.getModuloAcesso()) {
			// Importar dados.
			return new Object[] { ImportarDados.class,
					new ImportarDados() };
		} else if (codigo == ErroIntegracao.getModuloAcesso()) {
			// Visualizar arquivo de integração.
			return new Object[] { ErroIntegracao.class,
					new ErroIntegracao() };
		} else if (codigo == JanelaDmed.getModuloAcesso()) {
			// Exportar Dmed.
			return new Object[] { JanelaDmed.class,
					new JanelaDmed() };
		} else if (codigo == RecepcaoSolus.getModuloAcesso()) {
			// Recepção Solus.
			return new Object[] { RecepcaoSolus.class,
					new RecepcaoSolus() };
		} else if (codigo == ExportarFaturamento.getModuloAcesso()) {
			// Exportar Faturamento.
			return new Object[] {
					ExportarFaturamento.class,
					new ExportarFaturamento() };
		} else if (codigo == ExportarResultadoEvtevex.getModuloAcesso()) {
			// Exportar resultado Evtevex.
			return new Object[] {
					ExportarResultadoEvtevex.class,
					new ExportarResultadoEvtevex() };
		} else if (codigo == ConsultaIntegracaoOperadora.getModuloAcesso()) {
			// Consulta Integração Operadora.
			return new Object[] {
					ConsultaIntegracaoOperadora.class,
					new ConsultaIntegracaoOperadora() };
		} else if (codigo == ConsultaIntegracaoHospital.getModuloAcesso()) {
			// Consulta Integração Hospital.
			return new Object[] {
					ConsultaIntegracaoHospital.class,
					new ConsultaIntegracaoHospital() };
		} else if (item.getConstraint(LabExternoConstraints.class) != null
				&& codigo == FabricaImportador.getModuloAcesso(item
						.getConstraint(LabExternoConstraints.class)
						.getProtocolo())) {
			// Matched only for items carrying a LabExternoConstraints whose protocol's
			// FabricaImportador code equals the item's code; the null test comes first so items
			// without a constraint are not dereferenced. The instance comes from
			// FabricaImportador.novoImportadorLabExterno with the lab code and protocol taken from
			// the constraint, and slot 0 is the base class AbstractImportadorLabExterno, so
			// defineAcessos is looked up there.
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
			// Same pattern for the Importar resultados entries through FabricaImportadorResultado,
			// with AbstractImportadorResultadoLabExterno in slot 0. If both factories ever gave
			// one protocol the same code, the exames branch above would win.
			return new Object[] {
					AbstractImportadorResultadoLabExterno.class,
					FabricaImportadorResultado
							.novoImportadorResultadoLabExterno(
									item.getConstraint(LabExternoConstraints.class)
											.getCodigo(),
									item.getConstraint(LabExternoConstraints.class)
											.getProtocolo()) };
		} else if (codigo == RelatorioCidades.getModuloAcesso()) {
			// First report branch; the entries under Relatórios > Cadastros map here and below.
			return new Object[] { RelatorioCidades.class,
					new RelatorioCidades() };
		} else if (codigo == RelatorioBairros.getModuloAcesso()) {
			// Bairros report.
			return new Object[] { RelatorioBairros.class,
					new RelatorioBairros() };
		} else if (codigo == RelatorioColetas.getModuloAcesso()) {
			// Coletas report.
			return new Object[] { RelatorioColetas.class,
					new RelatorioColetas() };
		} else if (codigo == RelatorioDestinos.getModuloAcesso()) {
			// Destinos report, shown also as Modalidades.
			return new Object[] { RelatorioDestinos.class,
					new RelatorioDestinos() };
		} else if (codigo == RelatorioAlas.getModuloAcesso()) {
			// Alas report.
			return new Object[] { RelatorioAlas.class,
					new RelatorioAlas() };
		} else if (codigo == RelatorioUnidadeSaude.getModuloAcesso()) {
			// Unidades de saúde report.
			return new Object[] {
					RelatorioUnidadeSaude.class,
					new RelatorioUnidadeSaude() };
		} else if (codigo == RelatorioFiliais.getModuloAcesso()) {
			// Filiais report.
			return new Object[] { RelatorioFiliais.class,
					new RelatorioFiliais() };
		} else if (codigo == RelatorioFeriados.getModuloAcesso()) {
			// Feriados report.
			return new Object[] { RelatorioFeriados.class,
					new RelatorioFeriados() };
		} else if (codigo == RelatorioTipoMateriais.getModuloAcesso()) {
			// Tipo de material report.
			return new Object[] {
					RelatorioTipoMateriais.class,
					new RelatorioTipoMateriais() };
		} else if (codigo == RelatorioUnidadesMedida.getModuloAcesso()) {
			// Unidade de medida report.
			return new Object[] {
					RelatorioUnidadesMedida.class,
					new RelatorioUnidadesMedida() };
		} else if (codigo == RelatorioMateriais.getModuloAcesso()) {
			// Material report.
			return new Object[] { RelatorioMateriais.class,
					new RelatorioMateriais() };
		} else if (codigo == RelatorioFichaTecnica.getModuloAcesso()) {
			// Ficha Técnica report.
			return new Object[] {
					RelatorioFichaTecnica.class,
					new RelatorioFichaTecnica() };
		} else if (codigo == RelatorioPatrimonio.getModuloAcesso()) {
			// Patrimônio report.
			return new Object[] { RelatorioPatrimonio.class,
					new RelatorioPatrimonio() };
		} else if (codigo == RelatorioEspecialidades.getModuloAcesso()) {
			// Especialidade report.
			return new Object[] {
					RelatorioEspecialidades.class,
					new RelatorioEspecialidades() };
		} else if (codigo == RelatorioMedicos
				.getModuloAcesso(RelatorioMedicos.TIPO_CADASTRO)) {
			// TIPO_CADASTRO goes both into the getter and the constructor; the TIPO_MALADIRETA
			// pair has its own branch further down.
			return new Object[] {
					RelatorioMedicos.class,
					new RelatorioMedicos(
							RelatorioMedicos.TIPO_CADASTRO) };
		} else if (codigo == RelatorioPrioridades.getModuloAcesso()) {
			// Prioridade report.
			return new Object[] {
					RelatorioPrioridades.class,
					new RelatorioPrioridades() };
		} else if (codigo == RelatorioTabelaPrecos.getModuloAcesso()) {
			// Tabela de preços report under Convênios; the Preços sub-subgroup uses
			// RelatorioTabelaPreco, a different class.
			return new Object[] {
					RelatorioTabelaPrecos.class,
					new RelatorioTabelaPrecos() };
		} else if (codigo == RelatorioConferenciaEnviados
				.getModuloAcesso()) {
			// Conferência de requisições enviadas, in Laboratório Apoio.
			return new Object[] {
					RelatorioConferenciaEnviados.class,
					new RelatorioConferenciaEnviados() };
		} else if (codigo == RelatorioSituacaoLote.getModuloAcesso()) {
			// Situação de lote enviado.
			return new Object[] {
					RelatorioSituacaoLote.class,
					new RelatorioSituacaoLote() };
		} else if (codigo == RelatorioExamesParaEnviar
				.getModuloAcesso(1)) {
			// Exames para enviar, index 1.
			return new Object[] {
					RelatorioExamesParaEnviar.class,
					new RelatorioExamesParaEnviar(1) };
		} else if (codigo == RelatorioExamesParaEnviar
				.getModuloAcesso(2)) {
			// Exames enviados, index 2.
			return new Object[] {
					RelatorioExamesParaEnviar.class,
					new RelatorioExamesParaEnviar(2) };
		} else if (codigo == RelatorioLotesEstornados
				.getModuloAcesso()) {
			// Lotes estornados.
			return new Object[] {
					RelatorioLotesEstornados.class,
					new RelatorioLotesEstornados() };
		} else if (codigo == RelatorioConvenios
				.getModuloAcesso(RelatorioConvenios.TIPO_CADASTRO)) {
			// Convênio report with TIPO_CADASTRO in both getter and constructor.
			return new Object[] {
					RelatorioConvenios.class,
					new RelatorioConvenios(
							RelatorioConvenios.TIPO_CADASTRO) };
		} else if (codigo == RelatorioConveniosPorRota
				.getModuloAcesso()) {
			// Convênio por rota report.
			return new Object[] {
					RelatorioConveniosPorRota.class,
					new RelatorioConveniosPorRota() };
		} else if (codigo == RelatorioPrincipios.getModuloAcesso()) {
			// Princípio ativo report.
			return new Object[] {
					RelatorioPrincipios.class,
					new RelatorioPrincipios() };
		} else if (codigo == RelatorioMedicamentos
				.getModuloAcesso()) {
			// Medicamento report.
			return new Object[] {
					RelatorioMedicamentos.class,
					new RelatorioMedicamentos() };
		} else if (codigo == RelatorioSituacoes.getModuloAcesso()) {
			// Situação report.
			return new Object[] {
					RelatorioSituacoes.class,
					new RelatorioSituacoes() };
		} else if (codigo == RelatorioSetores.getModuloAcesso()) {
			// Setor report.
			return new Object[] { RelatorioSetores.class,
					new RelatorioSetores() };
		} else if (codigo == RelatorioMetodologias.getModuloAcesso()) {
			// Metodologia report.
			return new Object[] {
					RelatorioMetodologias.class,
					new RelatorioMetodologias() };
		} else if (codigo == RelatorioTipoMaterialColetado
				.getModuloAcesso()) {
			// Tipo de material coletado report.
			return new Object[] {
					RelatorioTipoMaterialColetado.class,
					new RelatorioTipoMaterialColetado() };
		} else if (codigo == RelatorioMateriaisColetados
				.getModuloAcesso()) {
			// Material coletado report.
			return new Object[] {
					RelatorioMateriaisColetados.class,
					new RelatorioMateriaisColetados() };
		} else if (codigo == RelatorioRecipientes
				.getModuloAcesso()) {
			// Recipiente report.
			return new Object[] { RelatorioRecipientes.class,
					new RelatorioRecipientes() };
		} else if (codigo == RelatorioHistoricos
				.getModuloAcesso()) {
			// Histórico report.
			return new Object[] {
					RelatorioHistoricos.class,
					new RelatorioHistoricos() };
		} else if (codigo == RelatorioGrupos.getModuloAcesso()) {
			// Grupo report.
			return new Object[] { RelatorioGrupos.class,
					new RelatorioGrupos() };
		} else if (codigo == RelatorioPrazosEntrega
				.getModuloAcesso()) {
			// Prazo de entrega report.
			return new Object[] {
					RelatorioPrazosEntrega.class,
					new RelatorioPrazosEntrega() };
		} else if (codigo == RelatorioModelos.getModuloAcesso()) {
			// Modelo report.
			return new Object[] { RelatorioModelos.class,
					new RelatorioModelos() };
		} else if (codigo == RelatorioInterfaces.getModuloAcesso()) {
			// Interface report.
			return new Object[] {
					RelatorioInterfaces.class,
					new RelatorioInterfaces() };
		} else if (codigo == RelatorioExames.getModuloAcesso()) {
			// Exame report.
			return new Object[] { RelatorioExames.class,
					new RelatorioExames() };
		} else if (codigo == RelatorioExamesRecipientes
				.getModuloAcesso()) {
			// Recipientes por Exame.
			return new Object[] {
					RelatorioExamesRecipientes.class,
					new RelatorioExamesRecipientes() };
		} else if (codigo == RelatorioExamesInterfaces
				.getModuloAcesso()) {
			// Exames por Interface.
			return new Object[] {
					RelatorioExamesInterfaces.class,
					new RelatorioExamesInterfaces() };
		} else if (codigo == RelatorioExamesApoiados
				.getModuloAcesso()) {
			// Exames por Apoio.
			return new Object[] {
					RelatorioExamesApoiados.class,
					new RelatorioExamesApoiados() };
		} else if (codigo == RelatorioExamesOperadoraSaude
				.getModuloAcesso()) {
			// Exames por Operadora de Saúde.
			return new Object[] {
					RelatorioExamesOperadoraSaude.class,
					new RelatorioExamesOperadoraSaude() };
		} else if (codigo == RelatorioAgrupaFaturamento
				.getModuloAcesso()) {
			// Agrupamento Exames/Faturamento report.
			return new Object[] {
					RelatorioAgrupaFaturamento.class,
					new RelatorioAgrupaFaturamento() };
		} else if (codigo == RelatorioAgrupaRequisicao
				.getModuloAcesso()) {
			// Agrupamento Exames/Requisição report.
			return new Object[] {
					RelatorioAgrupaRequisicao.class,
					new RelatorioAgrupaRequisicao() };
		} else if (codigo == RelatorioAgrupaSituacao
				.getModuloAcesso()) {
			// Agrupamento Exames/Situação report.
			return new Object[] {
					RelatorioAgrupaSituacao.class,
					new RelatorioAgrupaSituacao() };
		} else if (codigo == RelatorioLabExternos.getModuloAcesso()) {
			// Lab. Externo report.
			return new Object[] { RelatorioLabExternos.class,
					new RelatorioLabExternos() };
		} else if (codigo == RelatorioCID10.getModuloAcesso()) {
			// CID-10 report.
			return new Object[] { RelatorioCID10.class,
					new RelatorioCID10() };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_EMPRESA)) {
			// Empresa: TIPO_CADASTRO with TIPO_ENTIDADE_EMPRESA, the same pair in getter and
			// constructor; the other entity types follow the same rule.
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_EMPRESA) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_FORNECEDOR)) {
			// Fornecedores report.
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_FORNECEDOR) };
		} else if (codigo == RelatorioProcedenciaNaoConformidade
				.getModuloAcesso()) {
			// Procedência Não Conformidade report.
			return new Object[] {
					RelatorioProcedenciaNaoConformidade.class,
					new RelatorioProcedenciaNaoConformidade() };
		} else if (codigo == RelatorioAcaoNaoConformidade
				.getModuloAcesso()) {
			// Ação Não Conformidade report.
			return new Object[] {
					RelatorioAcaoNaoConformidade.class,
					new RelatorioAcaoNaoConformidade() };
		} else if (codigo == RelatorioTaxa.getModuloAcesso()) {
			// Taxas report.
			return new Object[] { RelatorioTaxa.class,
					new RelatorioTaxa() };
		} else if (codigo == RelatorioUsuario.getModuloAcesso()) {
			// Usuários report.
			return new Object[] { RelatorioUsuario.class,
					new RelatorioUsuario() };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_FUNCIONARIO)) {
			// Funcionários report.
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_FUNCIONARIO) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_COLETADOR)) {
			// Coletadores report.
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_COLETADOR) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_REPRESENTANTE)) {
			// Representantes report.
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_REPRESENTANTE) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_FISCAL)) {
			// Fiscais report.
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_FISCAL) };
		} else if (codigo == RelatorioEntidades.getModuloAcesso(
				RelatorioEntidades.TIPO_CADASTRO,
				RelatorioEntidades.TIPO_ENTIDADE_RESPONSAVEL)) {
			// Responsáveis report.
			return new Object[] {
					RelatorioEntidades.class,
					new RelatorioEntidades(
							RelatorioEntidades.TIPO_CADASTRO,
							RelatorioEntidades.TIPO_ENTIDADE_RESPONSAVEL) };
		} else if (codigo == RelatorioPacientes
				.getModuloAcesso(RelatorioPacientes.TIPO_CADASTRO)) {
			// Pacientes report with TIPO_CADASTRO; the mala direta variant is further down.
			return new Object[] {
					RelatorioPacientes.class,
					new RelatorioPacientes(
							RelatorioPacientes.TIPO_CADASTRO) };
		} else if (codigo == RelatorioPacienteExameRealizado
				.getModuloAcesso()) {
			// Último Atendimento por Paciente.
			return new Object[] {
					RelatorioPacienteExameRealizado.class,
					new RelatorioPacienteExameRealizado() };
		} else if (codigo == RelatorioPacientesAtendidos
				.getModuloAcesso()) {
			// Pacientes Atendidos.
			return new Object[] {
					RelatorioPacientesAtendidos.class,
					new RelatorioPacientesAtendidos() };
		} else if (codigo == RelatorioRegistroContatoPaciente
				.getModuloAcesso()) {
			// Registro de contato com Pacientes.
			return new Object[] {
					RelatorioRegistroContatoPaciente.class,
					new RelatorioRegistroContatoPaciente() };
		} else if (codigo == RelatorioCotacao.getModuloAcesso(0)) {
			// Cotação report, index 0 in getter and constructor.
			return new Object[] { RelatorioCotacao.class,
					new RelatorioCotacao(0) };
		} else if (codigo == RelatorioPacientesContatos
				.getModuloAcesso()) {
			// Contatos por paciente.
			return new Object[] {
					RelatorioPacientesContatos.class,
					new RelatorioPacientesContatos() };
		} else if (codigo == RelatorioPlanilhaCotacao
				.getModuloAcesso()) {
			// Planilha de Cotação.
			return new Object[] {
					RelatorioPlanilhaCotacao.class,
					new RelatorioPlanilhaCotacao() };
		} else if (codigo == RelatorioEntradaMaterial
				.getModuloAcesso()) {
			// Entrada de Material por Fornecedor, under Cotação.
			return new Object[] {
					RelatorioEntradaMaterial.class,
					new RelatorioEntradaMaterial() };
		} else if (codigo == RelatorioAutorizacaoCompra
				.getModuloAcesso()) {
			// Autorização de Compra report.
			return new Object[] {
					RelatorioAutorizacaoCompra.class,
					new RelatorioAutorizacaoCompra() };
		} else if (codigo == RelatorioAutorizacaoFinanceira
				.getModuloAcesso()) {
			// Autorização Financeira report.
			return new Object[] {
					RelatorioAutorizacaoFinanceira.class,
					new RelatorioAutorizacaoFinanceira() };
		} else if (codigo == RelatorioRequisicaoMaterial
				.getModuloAcesso(2)) {
			// Requisições de Material, index 2, tested before index 1.
			return new Object[] {
					RelatorioRequisicaoMaterial.class,
					new RelatorioRequisicaoMaterial(2) };
		} else if (codigo == RelatorioRequisicaoMaterial
				.getModuloAcesso(1)) {
			// Requisição de Material, index 1.
			return new Object[] {
					RelatorioRequisicaoMaterial.class,
					new RelatorioRequisicaoMaterial(1) };
		} else if (codigo == RelatorioEstoque.getModuloAcesso()) {
			// Estoque report.
			return new Object[] { RelatorioEstoque.class,
					new RelatorioEstoque() };
		} else if (codigo == RelatorioTransferenciaEstoque
				.getModuloAcesso()) {
			// Transferência entre Estoques report.
			return new Object[] {
					RelatorioTransferenciaEstoque.class,
					new RelatorioTransferenciaEstoque() };
		} else if (codigo == RelatorioTransferenciaEstoqueDetalhado
				.getModuloAcesso()) {
			// Transferência entre Estoques Detalhado.
			return new Object[] {
					RelatorioTransferenciaEstoqueDetalhado.class,
					new RelatorioTransferenciaEstoqueDetalhado() };
		} else if (codigo == RelatorioTransferenciaEstoqueMaterial
				.getModuloAcesso()) {
			// Transferência entre Estoques por Material.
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
			// Média de Transferência entre Estoques.
			return new Object[] {
					RelatorioMediaTransferencia.class,
					new RelatorioMediaTransferencia() };
		} else if (codigo == RelatorioMediaAnualTransferenciaEstoque
				.getModuloAcesso()) {
			// Média Anual de Transferência entre Estoques.
			return new Object[] {
					RelatorioMediaAnualTransferenciaEstoque.class,
					new RelatorioMediaAnualTransferenciaEstoque() };
		} else if (codigo == RelatorioComparativoMediaTransferenciaEstoque
				.getModuloAcesso()) {
			// Comparativo de Média de Transferência entre Estoques.
			return new Object[] {
					RelatorioComparativoMediaTransferenciaEstoque.class,
					new RelatorioComparativoMediaTransferenciaEstoque() };
		} else if (codigo == RelatorioInventario.getModuloAcesso()) {
			// Inventário.
			return new Object[] {
					RelatorioInventario.class,
					new RelatorioInventario() };
		} else if (codigo == RelatorioEstoqueManual
				.getModuloAcesso()) {
			// Manutenção de Estoque report, built from RelatorioEstoqueManual.
			return new Object[] {
					RelatorioEstoqueManual.class,
					new RelatorioEstoqueManual() };
		} else if (codigo == RelatorioMovimentoEstoque
				.getModuloAcesso()) {
			// Movimentação de Estoque.
			return new Object[] {
					RelatorioMovimentoEstoque.class,
					new RelatorioMovimentoEstoque() };
		} else if (codigo == RelatorioMovimentoEstoqueDetalhada
				.getModuloAcesso()) {
			// Movimentação de Estoque Detalhada.
			return new Object[] {
					RelatorioMovimentoEstoqueDetalhada.class,
					new RelatorioMovimentoEstoqueDetalhada() };
		} else if (codigo == RelatorioLotesMaterial
				.getModuloAcesso()) {
			// Lotes de Material.
			return new Object[] {
					RelatorioLotesMaterial.class,
					new RelatorioLotesMaterial() };
		} else if (codigo == RelatorioLotesMaterialDetalhado
				.getModuloAcesso()) {
			// Lotes de Material Detalhado.
			return new Object[] {
					RelatorioLotesMaterialDetalhado.class,
					new RelatorioLotesMaterialDetalhado() };
		} else if (codigo == RelatorioAberturaLotesMaterial
				.getModuloAcesso()) {
			// Abertura de Lotes de Material.
			return new Object[] {
					RelatorioAberturaLotesMaterial.class,
					new RelatorioAberturaLotesMaterial() };
		} else if (codigo == RelatorioSaldoEstoque
				.getModuloAcesso()) {
			// Saldo de Estoque.
			return new Object[] {
					RelatorioSaldoEstoque.class,
					new RelatorioSaldoEstoque() };
		} else if (codigo == RelatorioSaldoEstoqueCelula
				.getModuloAcesso()) {
			// Saldo de Estoque por Célula.
			return new Object[] {
					RelatorioSaldoEstoqueCelula.class,
					new RelatorioSaldoEstoqueCelula() };
		} else if (codigo == RelatorioPedidoCompra.getModuloAcesso()) {
			// Pedido de Compra report.
			return new Object[] {
					RelatorioPedidoCompra.class,
					new RelatorioPedidoCompra() };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(0, 0)) {
			// Notas Fiscais de Entrada, (0, 0) in getter and constructor.
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(0, 0) };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(0, 2)) {
			// Notas Fiscais de Entrada Detalhada, (0, 2).
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(0, 2) };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(1, 0)) {
			// Notas Fiscais de Entrada por Cadastro, (1, 0).
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(1, 0) };
		} else if (codigo == RelatorioEntradaMaterialFornecedor
				.getModuloAcesso()) {
			// Entrada de Material por Fornecedor, under Pedido.
			return new Object[] {
					RelatorioEntradaMaterialFornecedor.class,
					new RelatorioEntradaMaterialFornecedor() };
		} else if (codigo == RelatorioEntradaMaterialPeriodo
				.getModuloAcesso()) {
			// Entrada de Material por Período.
			return new Object[] {
					RelatorioEntradaMaterialPeriodo.class,
					new RelatorioEntradaMaterialPeriodo() };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(1)) {
			// The code is read from RelatorioRequisicoesService but the screen is
			// RelatorioRequisicoes, and the index travels unchanged from getter to constructor;
			// every indexed requisition branch below follows the same rule.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(1) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(2)) {
			// Requisições a coletar, index 2.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(2) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(11)) {
			// Requisições para recoleta, index 11.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(11) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(14)) {
			// Requisições em repetição, index 14.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(14) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(3)) {
			// Requisições sem material, index 3.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(3) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(4)) {
			// Requisições coletadas, index 4.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(4) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(5)) {
			// Requisições entregues, index 5.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(5) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(8)) {
			// Requisições impressas, index 8.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(8) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(9)) {
			// Requisições para avisar, index 9.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(9) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(6)) {
			// Requisições por médico, index 6.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(6) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(7)) {
			// Requisições por convênio, index 7.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(7) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(10)) {
			// Requisições por usuário, index 10.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(10) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(13)) {
			// Requisições por paciente, index 13.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(13) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(15)) {
			// Requisições excluídas, index 15.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(15) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(17)) {
			// Requisições para conferir, index 17.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(17) };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(18)) {
			// Requisições conferidas, index 18.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(18) };
		} else if (codigo == RelatorioRequisicoesResumido
				.getModuloAcesso(0)) {
			// Requisições (resumido), index 0.
			return new Object[] {
					RelatorioRequisicoesResumido.class,
					new RelatorioRequisicoesResumido(0) };
		} else if (codigo == RelatorioRequisicoesResumido
				.getModuloAcesso(1)) {
			// Requisições com alterações, index 1 of the same class.
			return new Object[] {
					RelatorioRequisicoesResumido.class,
					new RelatorioRequisicoesResumido(1) };
		} else if (codigo == RelatorioRequisicoesContrassenhas
				.getModuloAcesso()) {
			// Contrasenhas de pagamento mínimo report.
			return new Object[] {
					RelatorioRequisicoesContrassenhas.class,
					new RelatorioRequisicoesContrassenhas() };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(16)) {
			// Auditoria de produção, index 16.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(16) };
		} else if (codigo == RelatorioRequisicoesConferenciaGuia
				.getModuloAcesso()) {
			// Requisições para conferir guia.
			return new Object[] {
					RelatorioRequisicoesConferenciaGuia.class,
					new RelatorioRequisicoesConferenciaGuia() };
		} else if (codigo == RelatorioSemPedido.getModuloAcesso()) {
			// Requisições sem pedido/guia.
			return new Object[] { RelatorioSemPedido.class,
					new RelatorioSemPedido() };
		} else if (codigo == RelatorioBancos.getModuloAcesso()) {
			// Banco report.
			return new Object[] { RelatorioBancos.class,
					new RelatorioBancos() };
		} else if (codigo == RelatorioSeries.getModuloAcesso()) {
			// Serie report.
			return new Object[] { RelatorioSeries.class,
					new RelatorioSeries() };
		} else if (codigo == RelatorioAgencias.getModuloAcesso()) {
			// Agência report.
			return new Object[] { RelatorioAgencias.class,
					new RelatorioAgencias() };
		} else if (codigo == RelatorioHistoricosPadrao
				.getModuloAcesso()) {
			// Histórico padrão report.
			return new Object[] {
					RelatorioHistoricosPadrao.class,
					new RelatorioHistoricosPadrao() };
		} else if (codigo == RelatorioContas.getModuloAcesso()) {
			// Contas report.
			return new Object[] { RelatorioContas.class,
					new RelatorioContas() };
		} else if (codigo == RelatorioContrassenha.getModuloAcesso()) {
			// Contrassenha de exames report.
			return new Object[] {
					RelatorioContrassenha.class,
					new RelatorioContrassenha() };
		} else if (codigo == RelatorioFaturamentoAcumulado
				.getModuloAcesso()) {
			// Faturamento acumulado.
			return new Object[] {
					RelatorioFaturamentoAcumulado.class,
					new RelatorioFaturamentoAcumulado() };
		} else if (codigo == RelatorioExamesFaturados.getModuloAcesso(1)) {
			// Exames faturados por convênio, index 1.
			return new Object[] {
					RelatorioExamesFaturados.class,
					new RelatorioExamesFaturados(1) };
		} else if (codigo == RelatorioExamesFaturados.getModuloAcesso(2)) {
			// Exames faturados por médico, index 2.
			return new Object[] {
					RelatorioExamesFaturados.class,
					new RelatorioExamesFaturados(2) };
		} else if (codigo == RelatorioExamesFaturadosDestino
				.getModuloAcesso()) {
			// Exames faturados por destino.
			return new Object[] {
					RelatorioExamesFaturadosDestino.class,
					new RelatorioExamesFaturadosDestino() };
		} else if (codigo == RelatorioRequisicoesFaturadasConvenioDestino
				.getModuloAcesso()) {
			// Requisições faturadas por convênio/destino.
			return new Object[] {
					RelatorioRequisicoesFaturadasConvenioDestino.class,
					new RelatorioRequisicoesFaturadasConvenioDestino() };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(0, 1)) {
			// Notas fiscais, (0, 1).
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(0, 1) };
		} else if (codigo == RelatorioComissao.getModuloAcesso()) {
			// Comissão de representantes.
			return new Object[] { RelatorioComissao.class,
					new RelatorioComissao() };
		} else if (codigo == RelatorioRequisicoesConferidas
				.getModuloAcesso()) {
			// Requisições com guia conferida.
			return new Object[] {
					RelatorioRequisicoesConferidas.class,
					new RelatorioRequisicoesConferidas() };
		} else if (codigo == RelatorioNotaFiscal.getModuloAcesso(1, 1)) {
			// Notas fiscais por cadastro, (1, 1).
			return new Object[] {
					RelatorioNotaFiscal.class,
					new RelatorioNotaFiscal(1, 1) };
		} else if (codigo == RelatorioBPA.getModuloAcesso()) {
			// Boletim de produção ambulatorial.
			return new Object[] { RelatorioBPA.class,
					new RelatorioBPA() };
		} else if (codigo == RelatorioEvolucaoFaturamento
				.getModuloAcesso()) {
			// Evolução de faturamento.
			return new Object[] {
					RelatorioEvolucaoFaturamento.class,
					new RelatorioEvolucaoFaturamento() };
		} else if (codigo == RelatorioEvolucaoFaturamentoMedico
				.getModuloAcesso(0)) {
			// Evolução de faturamento por médico, index 0.
			return new Object[] {
					RelatorioEvolucaoFaturamentoMedico.class,
					new RelatorioEvolucaoFaturamentoMedico(0) };
		} else if (codigo == RelatorioRequisicoesFaturamento
				.getModuloAcesso(0, false)) {
			// Requisições para faturar: getter (0, false), constructor 0.
			return new Object[] {
					RelatorioRequisicoesFaturamento.class,
					new RelatorioRequisicoesFaturamento(0) };
		} else if (codigo == RelatorioRequisicoesFaturamento
				.getModuloAcesso(1, false)) {
			// Requisições para não faturar: getter (1, false), constructor 1.
			return new Object[] {
					RelatorioRequisicoesFaturamento.class,
					new RelatorioRequisicoesFaturamento(1) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(1)) {
			// Faturas conferidas, index 1.
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(1) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(2)) {
			// Faturas para conferir, index 2.
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(2) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(5)) {
			// Faturas por paciente, index 5.
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(5) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(3)) {
			// Faturas conferidas detalhado, index 3.
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(3) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(4)) {
			// Faturas para conferir detalhado, index 4.
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(4) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(6)) {
			// Faturas por paciente detalhado, index 6.
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(6) };
		} else if (codigo == RelatorioSituacaoFatura
				.getModuloAcesso(7)) {
			// Faturas sem nota fiscal, index 7.
			return new Object[] {
					RelatorioSituacaoFatura.class,
					new RelatorioSituacaoFatura(7) };
		} else if (codigo == RelatorioCotaFaturamento
				.getModuloAcesso()) {
			// Cotas de faturamento.
			return new Object[] {
					RelatorioCotaFaturamento.class,
					new RelatorioCotaFaturamento() };
		} else if (codigo == RelatorioComparativoRequisicoesFaturadas
				.getModuloAcesso()) {
			// Comparativo de requisições faturadas.
			return new Object[] {
					RelatorioComparativoRequisicoesFaturadas.class,
					new RelatorioComparativoRequisicoesFaturadas() };
		} else if (codigo == RelatorioConveniosFaturar
				.getModuloAcesso()) {
			// Convênios para faturar.
			return new Object[] {
					RelatorioConveniosFaturar.class,
					new RelatorioConveniosFaturar() };
		} else if (codigo == RelatorioFormaPagamento
				.getModuloAcesso()) {
			// Forma de pagamento report.
			return new Object[] {
					RelatorioFormaPagamento.class,
					new RelatorioFormaPagamento() };
		} else if (codigo == RelatorioPlanos.getModuloAcesso()) {
			// Plano de contas report.
			return new Object[] { RelatorioPlanos.class,
					new RelatorioPlanos() };
		} else if (codigo == RelatorioCentroCusto.getModuloAcesso()) {
			// Centro de custos report.
			return new Object[] {
					RelatorioCentroCusto.class,
					new RelatorioCentroCusto() };
		} else if (codigo == RelatorioServico.getModuloAcesso()) {
			// Serviço report.
			return new Object[] { RelatorioServico.class,
					new RelatorioServico() };
		} else if (codigo == RelatorioMotivoCancelamento
				.getModuloAcesso()) {
			// Motivo de Cancelamento report.
			return new Object[] {
					RelatorioMotivoCancelamento.class,
					new RelatorioMotivoCancelamento() };
		} else if (codigo == RelatorioOrigem.getModuloAcesso()) {
			// Origem report.
			return new Object[] { RelatorioOrigem.class,
					new RelatorioOrigem() };
		} else if (codigo == RelatorioCaixa.getModuloAcesso()) {
			// Caixa report.
			return new Object[] { RelatorioCaixa.class,
					new RelatorioCaixa() };
		} else if (codigo == RelatorioDevedores.getModuloAcesso()) {
			// Devedores report.
			return new Object[] { RelatorioDevedores.class,
					new RelatorioDevedores() };
		} else if (codigo == RelatorioCortesia.getModuloAcesso()) {
			// Cortesias report.
			return new Object[] { RelatorioCortesia.class,
					new RelatorioCortesia() };
		} else if (codigo == RelatorioSaldoContas.getModuloAcesso()) {
			// Saldo de conta.
			return new Object[] { RelatorioSaldoContas.class,
					new RelatorioSaldoContas() };
		} else if (codigo == RelatorioExtratoContaCorrente
				.getModuloAcesso()) {
			// Extrato de conta.
			return new Object[] {
					RelatorioExtratoContaCorrente.class,
					new RelatorioExtratoContaCorrente() };
		} else if (codigo == RelatorioLancamento.getModuloAcesso()) {
			// Lançamentos report.
			return new Object[] { RelatorioLancamento.class,
					new RelatorioLancamento() };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(0)) {
			// Baixa, index 0.
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(0) };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(1)) {
			// Receber/Pagar por baixa, index 1.
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(1) };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(2)) {
			// Lançamentos por baixa, index 2.
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(2) };
		} else if (codigo == RelatorioBaixa
				.getModuloAcesso(3)) {
			// Receber/Pagar baixados, index 3.
			return new Object[] {
					RelatorioBaixa.class,
					new RelatorioBaixa(3) };
		} else if (codigo == RelatorioReceberPagarBaixaAcumulado
				.getModuloAcesso()) {
			// Receber/Pagar por baixa acumulado.
			return new Object[] {
					RelatorioReceberPagarBaixaAcumulado.class,
					new RelatorioReceberPagarBaixaAcumulado() };
		} else if (codigo == RelatorioDetalhamentoImpostos
				.getModuloAcesso(0)) {
			// Detalhamento de impostos, index 0.
			return new Object[] {
					RelatorioDetalhamentoImpostos.class,
					new RelatorioDetalhamentoImpostos(0) };
		} else if (codigo == RelatorioAvisoCobranca.getModuloAcesso()) {
			// The no-argument getter pairs with a constructor given true.
			return new Object[] {
					RelatorioAvisoCobranca.class,
					new RelatorioAvisoCobranca(true) };
		} else if (codigo == RelatorioCheques.getModuloAcesso()) {
			// Listagem de cheques.
			return new Object[] { RelatorioCheques.class,
					new RelatorioCheques() };
		} else if (codigo == RelatorioPrevisaoSaldo
				.getModuloAcesso()) {
			// Previsão de saldo.
			return new Object[] {
					RelatorioPrevisaoSaldo.class,
					new RelatorioPrevisaoSaldo() };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(0)) {
			// Receber/Pagar, index 0.
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(0) };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(1)) {
			// Receber/Pagar por nota fiscal, index 1.
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(1) };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(2)) {
			// Receber/Pagar por cadastro, index 2.
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(2) };
		} else if (codigo == RelatorioReceberPagar
				.getModuloAcesso(3)) {
			// Receber/Pagar por vencimento, index 3.
			return new Object[] {
					RelatorioReceberPagar.class,
					new RelatorioReceberPagar(3) };
		} else if (codigo == RelatorioReceberPagarApoio
				.getModuloAcesso()) {
			// Receber/Pagar baixados por apoio.
			return new Object[] {
					RelatorioReceberPagarApoio.class,
					new RelatorioReceberPagarApoio() };
		} else if (codigo == RelatorioRecPagLanctoPlano
				.getModuloAcesso(0)) {
			// Receber/Pagar por plano de contas, index 0.
			return new Object[] {
					RelatorioRecPagLanctoPlano.class,
					new RelatorioRecPagLanctoPlano(0) };
		} else if (codigo == RelatorioReceberPagarOrigem
				.getModuloAcesso()) {
			// Receber/Pagar por origem.
			return new Object[] {
					RelatorioReceberPagarOrigem.class,
					new RelatorioReceberPagarOrigem() };
		} else if (codigo == RelatorioRecPagLanctoCentro
				.getModuloAcesso(0)) {
			// Receber/Pagar por centro de custo, index 0.
			return new Object[] {
					RelatorioRecPagLanctoCentro.class,
					new RelatorioRecPagLanctoCentro(0) };
		} else if (codigo == RelatorioAcumuladoReceberPagarPlanoConta
				.getModuloAcesso(0)) {
			// Acumulado de receber/pagar por plano de contas, index 0.
			return new Object[] {
					RelatorioAcumuladoReceberPagarPlanoConta.class,
					new RelatorioAcumuladoReceberPagarPlanoConta(0) };
		} else if (codigo == RelatorioAcumuladoReceberPagarPlanoConta
				.getModuloAcesso(1)) {
			// Acumulado de lançamentos por plano de contas, index 1.
			return new Object[] {
					RelatorioAcumuladoReceberPagarPlanoConta.class,
					new RelatorioAcumuladoReceberPagarPlanoConta(1) };
		} else if (codigo == RelatorioRecPagLanctoPlano
				.getModuloAcesso(1)) {
			// Lançamentos por plano de contas, index 1.
			return new Object[] {
					RelatorioRecPagLanctoPlano.class,
					new RelatorioRecPagLanctoPlano(1) };
		} else if (codigo == RelatorioRecPagLanctoCentro
				.getModuloAcesso(1)) {
			// Lançamentos por centro de custo, index 1.
			return new Object[] {
					RelatorioRecPagLanctoCentro.class,
					new RelatorioRecPagLanctoCentro(1) };
		} else if (codigo == RelatorioAcumuladoReceberPagarCentroCusto
				.getModuloAcesso(0)) {
			// Acumulado de receber/pagar por centro de custo, index 0.
			return new Object[] {
					RelatorioAcumuladoReceberPagarCentroCusto.class,
					new RelatorioAcumuladoReceberPagarCentroCusto(0) };
		} else if (codigo == RelatorioAcumuladoReceberPagarCentroCusto
				.getModuloAcesso(1)) {
			// Acumulado de lançamentos por centro de custo, index 1.
			return new Object[] {
					RelatorioAcumuladoReceberPagarCentroCusto.class,
					new RelatorioAcumuladoReceberPagarCentroCusto(1) };
		} else if (codigo == RelatorioFluxoCaixaSemanal
				.getModuloAcesso(0)) {
			// Fluxo de caixa semanal por plano de contas, index 0.
			return new Object[] {
					RelatorioFluxoCaixaSemanal.class,
					new RelatorioFluxoCaixaSemanal(0) };
		} else if (codigo == RelatorioFluxoCaixaSemanal
				.getModuloAcesso(1)) {
			// Fluxo de caixa semanal por centro de custo, index 1.
			return new Object[] {
					RelatorioFluxoCaixaSemanal.class,
					new RelatorioFluxoCaixaSemanal(1) };
		} else if (codigo == RelatorioFluxoCaixaDiario
				.getModuloAcesso(0)) {
			// Fluxo de caixa diário por plano de contas, index 0.
			return new Object[] {
					RelatorioFluxoCaixaDiario.class,
					new RelatorioFluxoCaixaDiario(0) };
		} else if (codigo == RelatorioFluxoCaixaDiario
				.getModuloAcesso(1)) {
			// Fluxo de caixa diário por centro de custo, index 1.
			return new Object[] {
					RelatorioFluxoCaixaDiario.class,
					new RelatorioFluxoCaixaDiario(1) };
		} else if (codigo == ApropriacaoAutomatica.getModuloAcesso()) {
			// Apropriação Automática, a cadastro screen placed among the financial report
			// branches; its position is irrelevant as long as its code differs from those tested
			// before it.
			return new Object[] {
					ApropriacaoAutomatica.class,
					new ApropriacaoAutomatica() };
		} else if (codigo == RelatorioFluxoCaixaDiarioPrevisto
				.getModuloAcesso(0)) {
			// Fluxo de caixa previsto diário por plano de contas, index 0.
			return new Object[] {
					RelatorioFluxoCaixaDiarioPrevisto.class,
					new RelatorioFluxoCaixaDiarioPrevisto(0) };
		} else if (codigo == RelatorioFluxoCaixaDiarioPrevisto
				.getModuloAcesso(1)) {
			// Fluxo de caixa previsto diário por centro de custo, index 1.
			return new Object[] {
					RelatorioFluxoCaixaDiarioPrevisto.class,
					new RelatorioFluxoCaixaDiarioPrevisto(1) };
		} else if (codigo == RelatorioFluxoCaixaSemanalPrevisto
				.getModuloAcesso(0)) {
			// Fluxo de caixa previsto semanal por plano de contas, index 0.
			return new Object[] {
					RelatorioFluxoCaixaSemanalPrevisto.class,
					new RelatorioFluxoCaixaSemanalPrevisto(0) };
		} else if (codigo == RelatorioFluxoCaixaSemanalPrevisto
				.getModuloAcesso(1)) {
			// Fluxo de caixa previsto semanal por centro de custo, index 1.
			return new Object[] {
					RelatorioFluxoCaixaSemanalPrevisto.class,
					new RelatorioFluxoCaixaSemanalPrevisto(1) };
		} else if (codigo == RelatorioFluxoCaixaMensalPrevisto
				.getModuloAcesso(0)) {
			// Index 0 becomes the TIPO_PLANOCONTA constant, matching its place under Plano de
			// contas.
			return new Object[] {
					RelatorioFluxoCaixaMensalPrevisto.class,
					new RelatorioFluxoCaixaMensalPrevisto(RelatorioFluxoCaixaMensalPrevisto.TIPO_PLANOCONTA) };
		} else if (codigo == RelatorioFluxoCaixaMensalPrevisto
				.getModuloAcesso(1)) {
			// Index 1 becomes TIPO_CENTROCUSTO, matching its place under Centro de custo.
			return new Object[] {
					RelatorioFluxoCaixaMensalPrevisto.class,
					new RelatorioFluxoCaixaMensalPrevisto(RelatorioFluxoCaixaMensalPrevisto.TIPO_CENTROCUSTO) };
		} else if (codigo == RelatorioFluxoCaixaMensal
				.getModuloAcesso(0)) {
			// Fluxo de caixa mensal por plano de contas, index 0.
			return new Object[] {
					RelatorioFluxoCaixaMensal.class,
					new RelatorioFluxoCaixaMensal(0) };
		} else if (codigo == RelatorioFluxoCaixaMensal
				.getModuloAcesso(1)) {
			// Fluxo de caixa mensal por centro de custo, index 1.
			return new Object[] {
					RelatorioFluxoCaixaMensal.class,
					new RelatorioFluxoCaixaMensal(1) };
		} else if (codigo == RelatorioPrevistoRealizadoPlanoConta
				.getModuloAcesso(0)) {
			// Previsto x Realizado diário por plano de contas, index 0.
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
			// Lançamento por plano de contas detalhado.
			return new Object[] {
					RelatorioLancamentoPlanoDetalhado.class,
					new RelatorioLancamentoPlanoDetalhado() };
		} else if (codigo == RelatorioLancamentosSemPlanoContas
				.getModuloAcesso()) {
			// Lançamentos sem Plano de Contas.
			return new Object[] {
					RelatorioLancamentosSemPlanoContas.class,
					new RelatorioLancamentosSemPlanoContas() };
		} else if (codigo == RelatorioLancamentoCentroDetalhado
				.getModuloAcesso()) {
			// Lançamento por centro de custo detalhado.
			return new Object[] {
					RelatorioLancamentoCentroDetalhado.class,
					new RelatorioLancamentoCentroDetalhado() };
		} else if (codigo == RelatorioPrevistoRealizadoPlanoConta
				.getModuloAcesso(1)) {
			// Previsto x Realizado mensal por plano de contas, index 1.
			return new Object[] {
					RelatorioPrevistoRealizadoPlanoConta.class,
					new RelatorioPrevistoRealizadoPlanoConta(1) };
		} else if (codigo == RelatorioPrevistoRealizadoCentroCusto
				.getModuloAcesso(0)) {
			// Previsto x Realizado diário por centro de custo, index 0.
			return new Object[] {
					RelatorioPrevistoRealizadoCentroCusto.class,
					new RelatorioPrevistoRealizadoCentroCusto(0) };
		} else if (codigo == RelatorioPrevistoRealizadoCentroCusto
				.getModuloAcesso(1)) {
			// Previsto x Realizado mensal por centro de custo, index 1.
			return new Object[] {
					RelatorioPrevistoRealizadoCentroCusto.class,
					new RelatorioPrevistoRealizadoCentroCusto(1) };
		} else if (codigo == RelatorioSaldoReceberPagar
				.getModuloAcesso()) {
			// Saldo receber/pagar.
			return new Object[] {
					RelatorioSaldoReceberPagar.class,
					new RelatorioSaldoReceberPagar() };
		} else if (codigo == RelatorioAutorizacaoDebito
				.getModuloAcesso()) {
			// Autorização de débito.
			return new Object[] {
					RelatorioAutorizacaoDebito.class,
					new RelatorioAutorizacaoDebito() };
		} else if (codigo == RelatorioTabelaPreco.getModuloAcesso()) {
			// Serves both Tabela de preços copies, under the Cadastros reports and under
			// Laboratório Apoio, which share this code.
			return new Object[] { RelatorioTabelaPreco.class,
					new RelatorioTabelaPreco() };
		} else if (codigo == RelatorioTabelaPrecoConvenio
				.getModuloAcesso()) {
			// Tabela de preços para convênio, also used by both copies.
			return new Object[] {
					RelatorioTabelaPrecoConvenio.class,
					new RelatorioTabelaPrecoConvenio() };
		} else if (codigo == RelatorioTabelaPrecoExame
				.getModuloAcesso()) {
			// Tabela de preços por exames, also used by both copies.
			return new Object[] {
					RelatorioTabelaPrecoExame.class,
					new RelatorioTabelaPrecoExame() };
		} else if (codigo == RelatorioComparativoPrecoTabela
				.getModuloAcesso()) {
			// Comparativo de preços por tabela.
			return new Object[] {
					RelatorioComparativoPrecoTabela.class,
					new RelatorioComparativoPrecoTabela() };
		} else if (codigo == RelatorioComparativoPrecoConvenio
				.getModuloAcesso()) {
			// Comparativo de preços por convênio.
			return new Object[] {
					RelatorioComparativoPrecoConvenio.class,
					new RelatorioComparativoPrecoConvenio() };
		} else if (codigo == RelatorioComparativoPrecoPorLabApoio
				.getModuloAcesso()) {
			// Comparativo de preços por Lab. Apoio.
			return new Object[] {
					RelatorioComparativoPrecoPorLabApoio.class,
					new RelatorioComparativoPrecoPorLabApoio() };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(1, 0)) {
			// Exames realizados: type 1 with 0, both passed to the constructor as given.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(1, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(3, 0)) {
			// Exames realizados por convênio, type 3.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(3, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(2, 0)) {
			// Exames realizados por setor, type 2.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(2, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(7, 0)) {
			// Exames realizados por médico, type 7.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(7, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(4, 0)) {
			// Exames solicitados, type 4.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(4, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(6, 0)) {
			// Exames solicitados por convênio, type 6.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(6, 0) };
		} else if (codigo == RelatorioExamesSolicitadosSetorConvenio
				.getModuloAcesso()) {
			// Exames solicitados por setor/convênio.
			return new Object[] {
					RelatorioExamesSolicitadosSetorConvenio.class,
					new RelatorioExamesSolicitadosSetorConvenio() };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(5, 0)) {
			// Exames solicitados por setor, type 5.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(5, 0) };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(8, 0)) {
			// Exames solicitados por médico, type 8.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(8, 0) };
		} else if (codigo == RelatorioExamesRealizadosAtraso
				.getModuloAcesso(1)) {
			// Exames realizados em atraso, index 1.
			return new Object[] {
					RelatorioExamesRealizadosAtraso.class,
					new RelatorioExamesRealizadosAtraso(1) };
		} else if (codigo == RelatorioExamesRealizadosAtraso
				.getModuloAcesso(2)) {
			// Exames realizados em atraso por setor, index 2.
			return new Object[] {
					RelatorioExamesRealizadosAtraso.class,
					new RelatorioExamesRealizadosAtraso(2) };
		} else if (codigo == RelatorioExamesRealizadosAtraso
				.getModuloAcesso(3)) {
			// Requisições realizadas em atraso, index 3.
			return new Object[] {
					RelatorioExamesRealizadosAtraso.class,
					new RelatorioExamesRealizadosAtraso(3) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(5)) {
			// Planilha de exames por paciente, index 5.
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(5) };
		} else if (codigo == RelatorioResultadosRetificados
				.getModuloAcesso()) {
			// Resultados retificados.
			return new Object[] { RelatorioResultadosRetificados.class,
					new RelatorioResultadosRetificados() };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(4)) {
			// Planilha de exames por setor, index 4.
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(4) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(1)) {
			// Promessa de entrega por requisição, index 1.
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(1) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(2)) {
			// Promessa de entrega por exame, index 2.
			return new Object[] { RelatorioPromessas.class,
					new RelatorioPromessas(2) };
		} else if (codigo == RelatorioRequisicoesService.getModuloAcesso(12)) {
			// Requisições para triagem, index 12, the only requisition index used outside the
			// Recepção reports.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(12) };
		} else if (codigo == RelatorioPromessas.getModuloAcesso(3)) {
			// Planilha de resultados, index 3.
			return new Object[] {
					RelatorioPromessas.class,
					new RelatorioPromessas(3) };
		} else if (codigo == RelatorioLancamentosPorRequisicao
				.getModuloAcesso()) {
			// Lançamentos por requisição.
			return new Object[] {
					RelatorioLancamentosPorRequisicao.class,
					new RelatorioLancamentosPorRequisicao() };
		} else if (codigo == RelatorioAgendamento
				.getModuloAcesso(1)) {
			// Agendamento report, index 1.
			return new Object[] {
					RelatorioAgendamento.class,
					new RelatorioAgendamento(1) };
		} else if (codigo == RelatorioAgendamento
				.getModuloAcesso(2)) {
			// Agendamento em coleta, index 2.
			return new Object[] {
					RelatorioAgendamento.class,
					new RelatorioAgendamento(2) };
		} else if (codigo == RelatorioExamesAgendados
				.getModuloAcesso()) {
			// Exames agendados.
			return new Object[] {
					RelatorioExamesAgendados.class,
					new RelatorioExamesAgendados() };
		} else if (codigo == RelatorioAgendamentoAcumuladoPorConvenio
				.getModuloAcesso()) {
			// Agendamento acumulado por convênio.
			return new Object[] {
					RelatorioAgendamentoAcumuladoPorConvenio.class,
					new RelatorioAgendamentoAcumuladoPorConvenio() };
		} else if (codigo == RelatorioAcumuladoConveniosSigh
				.getModuloAcesso()) {
			// Acumulado Integração SIGH por convênio.
			return new Object[] {
					RelatorioAcumuladoConveniosSigh.class,
					new RelatorioAcumuladoConveniosSigh() };
		} else if (codigo == RelatorioSoroteca
				.getModuloAcesso(0)) {
			// Soroteca report, index 0.
			return new Object[] {
					RelatorioSoroteca.class,
					new RelatorioSoroteca(0) };
		} else if (codigo == RelatorioSoroteca
				.getModuloAcesso(1)) {
			// Tubos Vencidos, index 1.
			return new Object[] {
					RelatorioSoroteca.class,
					new RelatorioSoroteca(1) };
		} else if (codigo == RelatorioTemperaturas
				.getModuloAcesso()) {
			// Geladeiras temperature report.
			return new Object[] {
					RelatorioTemperaturas.class,
					new RelatorioTemperaturas() };
		} else if (codigo == RelatorioBanhoMaria.getModuloAcesso()) {
			// Banhos-Maria temperature report.
			return new Object[] {
					RelatorioBanhoMaria.class,
					new RelatorioBanhoMaria() };
		} else if (codigo == RelatorioSolicitarTubo
				.getModuloAcesso()) {
			// Solicitar Tubos report, built with true.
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
			// Lote enviado report for branches.
			return new Object[] {
					RelatorioLoteEnviadoFilial.class,
					new RelatorioLoteEnviadoFilial() };
		} else if (codigo == RelatorioPercentualExames.getModuloAcesso(1)) {
			// Percentual de exames realizados, index 1.
			return new Object[] {
					RelatorioPercentualExames.class,
					new RelatorioPercentualExames(1) };
		} else if (codigo == RelatorioPercentualExames.getModuloAcesso(2)) {
			// Percentual de exames solicitados, index 2.
			return new Object[] {
					RelatorioPercentualExames.class,
					new RelatorioPercentualExames(2) };
		} else if (codigo == RelatorioPercentualExamesConvenio
				.getModuloAcesso(1)) {
			// Percentual de exames realizados por convênio, index 1.
			return new Object[] {
					RelatorioPercentualExamesConvenio.class,
					new RelatorioPercentualExamesConvenio(1) };
		} else if (codigo == RelatorioPercentualExamesConvenio
				.getModuloAcesso(2)) {
			// Percentual de exames solicitados por convênio, index 2.
			return new Object[] {
					RelatorioPercentualExamesConvenio.class,
					new RelatorioPercentualExamesConvenio(2) };
		} else if (codigo == RelatorioPercentualExamesFaturados
				.getModuloAcesso()) {
			// Percentual de exames faturados.
			return new Object[] {
					RelatorioPercentualExamesFaturados.class,
					new RelatorioPercentualExamesFaturados() };
		} else if (codigo == RelatorioPacientesPorBairro
				.getModuloAcesso()) {
			// Pacientes por bairro report.
			return new Object[] {
					RelatorioPacientesPorBairro.class,
					new RelatorioPacientesPorBairro() };
		} else if (codigo == RelatorioExamesColetaMedico
				.getModuloAcesso(2)) {
			// Exames realizados por médico/convênio, index 2.
			return new Object[] {
					RelatorioExamesColetaMedico.class,
					new RelatorioExamesColetaMedico(2) };
		} else if (codigo == RelatorioExamesColetaMedico
				.getModuloAcesso(1)) {
			// Exames solicitados por médico/convênio, index 1.
			return new Object[] {
					RelatorioExamesColetaMedico.class,
					new RelatorioExamesColetaMedico(1) };
		} else if (codigo == RelatorioRequisicoesRecoleta
				.getModuloAcesso()) {
			// Requisições com recoleta.
			return new Object[] {
					RelatorioRequisicoesRecoleta.class,
					new RelatorioRequisicoesRecoleta() };
		} else if (codigo == RelatorioComparativoPrecoEstoque
				.getModuloAcesso()) {
			// Comparativo de Preço, in the Estoque Pedido reports.
			return new Object[] {
					RelatorioComparativoPrecoEstoque.class,
					new RelatorioComparativoPrecoEstoque() };
		} else if (codigo == RelatorioMediaEntradaMaterialAnual
				.getModuloAcesso()) {
			// Média de Entrada de Material Anual.
			return new Object[] {
					RelatorioMediaEntradaMaterialAnual.class,
					new RelatorioMediaEntradaMaterialAnual() };
		} else if (codigo == RelatorioEntradaMaterialAnualDetalhado
				.getModuloAcesso()) {
			// Entrada de Material Anual Detalhado.
			return new Object[] {
					RelatorioEntradaMaterialAnualDetalhado.class,
					new RelatorioEntradaMaterialAnualDetalhado() };
		} else if (codigo == RelatorioAnalisePesquisaFornecedor
				.getModuloAcesso()) {
			// Análise de Pesquisa de Fornecedores.
			return new Object[] {
					RelatorioAnalisePesquisaFornecedor.class,
					new RelatorioAnalisePesquisaFornecedor() };
		} else if (codigo == RelatorioAcumuladoConvenios
				.getModuloAcesso()) {
			// Acumulado por convênio.
			return new Object[] {
					RelatorioAcumuladoConvenios.class,
					new RelatorioAcumuladoConvenios() };
		} else if (codigo == RelatorioAcumuladoMedicos
				.getModuloAcesso()) {
			// Acumulado por médico.
			return new Object[] {
					RelatorioAcumuladoMedicos.class,
					new RelatorioAcumuladoMedicos() };
		} else if (codigo == RelatorioAcumuladoPorPaciente
				.getModuloAcesso()) {
			// Acumulado de paciente.
			return new Object[] {
					RelatorioAcumuladoPorPaciente.class,
					new RelatorioAcumuladoPorPaciente() };
		} else if (codigo == RelatorioAcumuladoPacientes
				.getModuloAcesso()) {
			// Acumulado de paciente/convênio.
			return new Object[] {
					RelatorioAcumuladoPacientes.class,
					new RelatorioAcumuladoPacientes() };
		} else if (codigo == RelatorioAcumuladoColetaExame
				.getModuloAcesso()) {
			// Acumulado por coleta.
			return new Object[] {
					RelatorioAcumuladoColetaExame.class,
					new RelatorioAcumuladoColetaExame() };
		} else if (codigo == RelatorioAcumuladoDestino
				.getModuloAcesso()) {
			// Acumulado por destino.
			return new Object[] {
					RelatorioAcumuladoDestino.class,
					new RelatorioAcumuladoDestino() };
		} else if (codigo == RelatorioAcumuladoGrupos
				.getModuloAcesso()) {
			// Acumulado por grupo.
			return new Object[] {
					RelatorioAcumuladoGrupos.class,
					new RelatorioAcumuladoGrupos() };
		} else if (codigo == RelatorioAcumuladoColetador
				.getModuloAcesso(0)) {
			// Acumulado por coletador, index 0.
			return new Object[] {
					RelatorioAcumuladoColetador.class,
					new RelatorioAcumuladoColetador(0) };
		} else if (codigo == RelatorioAcumuladoUsuario
				.getModuloAcesso(0)) {
			// Acumulado por usuário, index 0.
			return new Object[] {
					RelatorioAcumuladoUsuario.class,
					new RelatorioAcumuladoUsuario(0) };
		} else if (codigo == RelatorioAcumuladoUsuario
				.getModuloAcesso(1)) {
			// Acumulado por usuário de entrega, index 1.
			return new Object[] {
					RelatorioAcumuladoUsuario.class,
					new RelatorioAcumuladoUsuario(1) };
		} else if (codigo == RelatorioAcumuladoDigitador
				.getModuloAcesso(0)) {
			// Acumulado por digitador, index 0.
			return new Object[] {
					RelatorioAcumuladoDigitador.class,
					new RelatorioAcumuladoDigitador(0) };
		} else if (codigo == RelatorioAcumuladoConferente
				.getModuloAcesso(0)) {
			// Acumulado por conferente, index 0.
			return new Object[] {
					RelatorioAcumuladoConferente.class,
					new RelatorioAcumuladoConferente(0) };
		} else if (codigo == RelatorioAcumuladoComparativoConvenio
				.getModuloAcesso()) {
			// Comparativo de evolução.
			return new Object[] {
					RelatorioAcumuladoComparativoConvenio.class,
					new RelatorioAcumuladoComparativoConvenio() };
		} else if (codigo == RelatorioAcumuladoComparativoFaturamento
				.getModuloAcesso()) {
			// Comparativo de evolução de faturamento.
			return new Object[] {
					RelatorioAcumuladoComparativoFaturamento.class,
					new RelatorioAcumuladoComparativoFaturamento() };
		} else if (codigo == RelatorioComparativoPrecosDiferenciados
				.getModuloAcesso()) {
			// Comparativo de preços diferenciados.
			return new Object[] {
					RelatorioComparativoPrecosDiferenciados.class,
					new RelatorioComparativoPrecosDiferenciados() };
		} else if (codigo == RelatorioComparativoPrecoLabExterno
				.getModuloAcesso()) {
			// Comparativo de preços de laboratório externo.
			return new Object[] {
					RelatorioComparativoPrecoLabExterno.class,
					new RelatorioComparativoPrecoLabExterno() };
		} else if (codigo == RelatorioComparativoPrecosEntreConvenios
				.getModuloAcesso()) {
			// Comparativo de preços entre convênios.
			return new Object[] {
					RelatorioComparativoPrecosEntreConvenios.class,
					new RelatorioComparativoPrecosEntreConvenios() };
		} else if (codigo == RelatorioComparativoProducao
				.getModuloAcesso()) {
			// Comparativo de produção.
			return new Object[] {
					RelatorioComparativoProducao.class,
					new RelatorioComparativoProducao() };
		} else if (codigo == RelatorioResumoProducaoAnual
				.getModuloAcesso()) {
			// Resumo de produção anual.
			return new Object[] {
					RelatorioResumoProducaoAnual.class,
					new RelatorioResumoProducaoAnual() };
		} else if (codigo == RelatorioResumoProducaoMensal
				.getModuloAcesso()) {
			// Resumo de produção mensal.
			return new Object[] {
					RelatorioResumoProducaoMensal.class,
					new RelatorioResumoProducaoMensal() };
		} else if (codigo == RelatorioAnaliticoConvenios
				.getModuloAcesso()) {
			// Analítico acumulado por convênio.
			return new Object[] {
					RelatorioAnaliticoConvenios.class,
					new RelatorioAnaliticoConvenios() };
		} else if (codigo == RelatorioAnaliticoCotaConvenio
				.getModuloAcesso()) {
			// Cota por convênio.
			return new Object[] {
					RelatorioAnaliticoCotaConvenio.class,
					new RelatorioAnaliticoCotaConvenio() };
		} else if (codigo == RelatorioAnaliticoCotaExameConvenio
				.getModuloAcesso()) {
			// Cota de exames por convênio.
			return new Object[] {
					RelatorioAnaliticoCotaExameConvenio.class,
					new RelatorioAnaliticoCotaExameConvenio() };
		} else if (codigo == RelatorioAnaliticoColetas
				.getModuloAcesso(1)) {
			// Analítico acumulado por coleta, index 1.
			return new Object[] {
					RelatorioAnaliticoColetas.class,
					new RelatorioAnaliticoColetas(1) };
		} else if (codigo == RelatorioAnaliticoColetas
				.getModuloAcesso(2)) {
			// Analítico acumulado por coleta detalhada, index 2.
			return new Object[] {
					RelatorioAnaliticoColetas.class,
					new RelatorioAnaliticoColetas(2) };
		} else if (codigo == RelatorioRealizadosAnual
				.getModuloAcesso(1)) {
			// Exames realizados anual, index 1.
			return new Object[] {
					RelatorioRealizadosAnual.class,
					new RelatorioRealizadosAnual(1) };
		} else if (codigo == RelatorioRealizadosAnual
				.getModuloAcesso(3)) {
			// Exames solicitados anual por convênio, index 3.
			return new Object[] {
					RelatorioRealizadosAnual.class,
					new RelatorioRealizadosAnual(3) };
		} else if (codigo == RelatorioTempoMedioAtendimento
				.getModuloAcesso()) {
			// Tempo médio de atendimento.
			return new Object[] {
					RelatorioTempoMedioAtendimento.class,
					new RelatorioTempoMedioAtendimento() };
		} else if (codigo == RelatorioMedicos
				.getModuloAcesso(RelatorioMedicos.TIPO_MALADIRETA)) {
			// Mala direta de médicos: TIPO_MALADIRETA in getter and constructor.
			return new Object[] {
					RelatorioMedicos.class,
					new RelatorioMedicos(
							RelatorioMedicos.TIPO_MALADIRETA) };
		} else if (codigo == RelatorioConvenios
				.getModuloAcesso(RelatorioConvenios.TIPO_MALADIRETA)) {
			// Mala direta de convênios.
			return new Object[] {
					RelatorioConvenios.class,
					new RelatorioConvenios(
							RelatorioConvenios.TIPO_MALADIRETA) };
		} else if (codigo == RelatorioPacientes
				.getModuloAcesso(RelatorioPacientes.TIPO_MALADIRETA)) {
			// Mala direta de pacientes.
			return new Object[] {
					RelatorioPacientes.class,
					new RelatorioPacientes(
							RelatorioPacientes.TIPO_MALADIRETA) };
		} else if (codigo == Triagem.getModuloAcesso()) {
			// Triagem screen proper.
			return new Object[] { Triagem.class,
					new Triagem() };
		} else if (codigo == FrmImpressaoColetaTriagem
				.getModuloAcesso()) {
			// Etiquetas under Triagem.
			return new Object[] {
					FrmImpressaoColetaTriagem.class,
					new FrmImpressaoColetaTriagem() };
		} else if (codigo == ConferenciaLote.getModuloAcesso()) {
			// Conferência de Lote, in Triagem > Lab. Apoio.
			return new Object[] { ConferenciaLote.class,
					new ConferenciaLote() };
		} else if (codigo == ConferenciaDeLotes.getModuloAcesso()) {
			// Conferência de Lotes.
			return new Object[] {
					ConferenciaDeLotes.class,
					new ConferenciaDeLotes() };
		} else if (codigo == EnviarMaterial.getModuloAcesso()) {
			// Enviar Material.
			return new Object[] { EnviarMaterial.class,
					new EnviarMaterial() };
		} else if (codigo == ReceberMaterialEnviado
				.getModuloAcesso()) {
			// Receber Material Enviado.
			return new Object[] {
					ReceberMaterialEnviado.class,
					new ReceberMaterialEnviado() };
		} else if (codigo == CriaLoteExportacao.getModuloAcesso()) {
			// Criar Lote for external labs.
			return new Object[] {
					CriaLoteExportacao.class,
					new CriaLoteExportacao() };
		} else if (codigo == EstornoLoteExportacao.getModuloAcesso()) {
			// Estornar Lote.
			return new Object[] {
					EstornoLoteExportacao.class,
					new EstornoLoteExportacao() };
		} else if (codigo == ReimprimirRelatorioEtiqueta
				.getModuloAcesso(1)) {
			// Reimprimir etiqueta de lote, index 1.
			return new Object[] {
					ReimprimirRelatorioEtiqueta.class,
					new ReimprimirRelatorioEtiqueta(1) };
		} else if (codigo == ReimprimirRelatorioEtiqueta
				.getModuloAcesso(2)) {
			// Reimprimir relatório de lote, index 2.
			return new Object[] {
					ReimprimirRelatorioEtiqueta.class,
					new ReimprimirRelatorioEtiqueta(2) };
		} else if (codigo == ReenviarLoteExterno.getModuloAcesso()) {
			// Reenviar lote.
			return new Object[] {
					ReenviarLoteExterno.class,
					new ReenviarLoteExterno() };
		} else if (codigo == evtevex.laboratorio.triagem.ReceberMaterial.getModuloAcesso()) {
			// Triagem's Receber material/setor, named in full because the import already binds the
			// simple name to the recepção class.
			return new Object[] { evtevex.laboratorio.triagem.ReceberMaterial.class,
					new evtevex.laboratorio.triagem.ReceberMaterial() };
		} else if (codigo == IdentificarLamina.getModuloAcesso()) {
			// Identificar lâmina.
			return new Object[] { IdentificarLamina.class,
					new IdentificarLamina() };
		} else if (codigo == ConferenciaTubos.getModuloAcesso()) {
			// Conferência de tubos.
			return new Object[] { ConferenciaTubos.class,
					new ConferenciaTubos() };
		} else if (codigo == CriarLoteFilial.getModuloAcesso()) {
			// Criar Lote between branches.
			return new Object[] { CriarLoteFilial.class,
					new CriarLoteFilial() };
		} else if (codigo == ReceberLoteFilial.getModuloAcesso()) {
			// Receber Lote between branches.
			return new Object[] {
					ReceberLoteFilial.class,
					new ReceberLoteFilial() };
		} else if (codigo == Pais.getModuloAcesso()) {
			// País cadastro.
			return new Object[] { Pais.class, new Pais() };
		} else if (codigo == ConfigEquipamento.getModuloAcesso()) {
			// Equipamento configuration under Interface.
			return new Object[] {
					ConfigEquipamento.class,
					new ConfigEquipamento() };
		} else if (codigo == ConfigLayout.getModuloAcesso()) {
			// Relacionamento de campos, built from ConfigLayout.
			return new Object[] { ConfigLayout.class,
					new ConfigLayout() };
		} else if (codigo == ConfigRack.getModuloAcesso()) {
			return new Object[] { ConfigRack.class,
					new ConfigRack() };
		} else if (codigo == AbstractInterfaceamento.getModuloAcesso()) {
			// Interfaceamento entry: the interfaceamento icon is cleared first. A screen kept in
			// Variaveis.equip is reused when present, logged with "Voltou" and the current date,
			// made visible and refreshed; otherwise InterfaceamentoLoader loads the configured
			// one, logged with "Abriu".
			Laboratorio.setIconeInterfaceamento(null);
			if (Variaveis.equip != null) {
				Variaveis.equip.escreverLog("Voltou", new Date());
				Variaveis.equip.setVisible(true);
				Variaveis.equip.revalidate();
				Variaveis.equip.repaint();
				// The reused screen goes back in slot 1, so opening this entry again does not
				// build a new instance.
				return new Object[] {
						AbstractInterfaceamento.class,
						Variaveis.equip };
			} else {
				FrmPadrao equip = InterfaceamentoLoader.carregaInterfaceamentoConfigurado();
				if (equip != null) {
					Variaveis.equip.escreverLog("Abriu", new Date());
					// Slot 0 is FrmPadrao.class, so acionouItem looks up defineAcessos on that
					// class.
					return new Object[] { FrmPadrao.class, equip };
				} else {
					// With nothing configured the method returns null and acionouItem adds no
					// screen.
					return null;
				}
			}
		} else if (codigo == LiberacaoExame.getModuloAcesso()) {
			// Liberação de Exames.
			return new Object[] { LiberacaoExame.class,
					new LiberacaoExame() };
		} else if (codigo == TelaMensagens.getModuloAcesso()) {
			// Mensagens Enviadas/Recebidas.
			return new Object[] {
					TelaMensagens.class,
					new TelaMensagens() };
		} else if (codigo == AuditoriaMensagens.getModuloAcesso()) {
			// Auditoria de mensagens.
			return new Object[] {
					AuditoriaMensagens.class,
					new AuditoriaMensagens() };
		} else if (codigo == Geladeira.getModuloAcesso()) {
			// Geladeira cadastro.
			return new Object[] { Geladeira.class,
					new Geladeira() };
		} else if (codigo == Estante.getModuloAcesso()) {
			// Estante cadastro.
			return new Object[] { Estante.class,
					new Estante() };
		} else if (codigo == BanhoMaria.getModuloAcesso()) {
			// Banho-Maria cadastro.
			return new Object[] { BanhoMaria.class,
					new BanhoMaria() };
		} else if (codigo == GeladeiraTemperatura.getModuloAcesso()) {
			// Geladeiras temperature entry.
			return new Object[] {
					GeladeiraTemperatura.class,
					new GeladeiraTemperatura() };
		} else if (codigo == BanhoMariaTemperatura.getModuloAcesso()) {
			// Banhos-Maria temperature entry.
			return new Object[] {
					BanhoMariaTemperatura.class,
					new BanhoMariaTemperatura() };
		} else if (codigo == Soroteca.getModuloAcesso()) {
			// Soroteca screen under Triagem.
			return new Object[] { Soroteca.class,
					new Soroteca() };
		} else if (codigo == FormaPagamento.getModuloAcesso()) {
			// Forma de Pagamento cadastro.
			return new Object[] { FormaPagamento.class,
					new FormaPagamento() };
		} else if (codigo == PlanoConta.getModuloAcesso()) {
			// Plano de Contas cadastro.
			return new Object[] { PlanoConta.class,
					new PlanoConta() };
		} else if (codigo == Series.getModuloAcesso()) {
			// Series cadastro.
			return new Object[] { Series.class,
					new Series() };
		} else if (codigo == Especie.getModuloAcesso()) {
			// Espécie cadastro.
			return new Object[] { Especie.class,
					new Especie() };
		} else if (codigo == Entidade.getModuloAcesso(1)) {
			// Entidade types are tested in the order 1, 7, 2, 3, 4, 5, 6, each passing its type to
			// the constructor; type 1 is Fornecedor.
			return new Object[] { Entidade.class,
					new Entidade(1) };
		} else if (codigo == Entidade.getModuloAcesso(7)) {
			// Type 7, the Empresa entry.
			return new Object[] { Entidade.class,
					new Entidade(7) };
		} else if (codigo == Entidade.getModuloAcesso(2)) {
			// Type 2, Funcionário.
			return new Object[] { Entidade.class,
					new Entidade(2) };
		} else if (codigo == Entidade.getModuloAcesso(3)) {
			// Type 3, Coletador.
			return new Object[] { Entidade.class,
					new Entidade(3) };
		} else if (codigo == Entidade.getModuloAcesso(4)) {
			// Type 4, Representante.
			return new Object[] { Entidade.class,
					new Entidade(4) };
		} else if (codigo == Entidade.getModuloAcesso(5)) {
			// Type 5, Fiscal.
			return new Object[] { Entidade.class,
					new Entidade(5) };
		} else if (codigo == Entidade.getModuloAcesso(6)) {
			// Type 6, Responsável.
			return new Object[] { Entidade.class,
					new Entidade(6) };
		} else if (codigo == Entidade.getModuloAcesso(7)) {
			return new Object[] { Entidade.class,
					new Entidade(7) };
		} else if (codigo == SalaAtendimento.getModuloAcesso()) {
			// Sala de Atendimento.
			return new Object[] {
					SalaAtendimento.class,
					new SalaAtendimento() };
		} else if (codigo == MotivoAlteracao.getModuloAcesso()) {
			// Motivo de Alteração.
			return new Object[] {
					MotivoAlteracao.class,
					new MotivoAlteracao() };
		} else if (codigo == MotivoContato.getModuloAcesso()) {
			// Motivo de Contato.
			return new Object[] { MotivoContato.class,
					new MotivoContato() };
		} else if (codigo == ProcedenciaNaoConformidade
				.getModuloAcesso()) {
			// Procedência Não Conformidade cadastro.
			return new Object[] {
					ProcedenciaNaoConformidade.class,
					new ProcedenciaNaoConformidade() };
		} else if (codigo == AcaoNaoConformidade.getModuloAcesso()) {
			// Ação Não Conformidade cadastro.
			return new Object[] {
					AcaoNaoConformidade.class,
					new AcaoNaoConformidade() };
		} else if (codigo == CentroCusto.getModuloAcesso()) {
			// Centro de Custo cadastro.
			return new Object[] { CentroCusto.class,
					new CentroCusto() };
		} else if (codigo == MotivoCancelamento.getModuloAcesso()) {
			// Motivo de cancelamento cadastro.
			return new Object[] {
					MotivoCancelamento.class,
					new MotivoCancelamento() };
		} else if (codigo == Servico.getModuloAcesso()) {
			// Serviço cadastro.
			return new Object[] { Servico.class,
					new Servico() };
		} else if (codigo == Origem.getModuloAcesso()) {
			// Origem cadastro.
			return new Object[] { Origem.class,
					new Origem() };
		} else if (codigo == Lancamento.getModuloAcesso()) {
			// Lançamentos screen, built with false.
			return new Object[] { Lancamento.class,
					new Lancamento(false) };
		} else if (codigo == Conciliacao.getModuloAcesso()) {
			// Conciliação.
			return new Object[] {
					Conciliacao.class,
					new Conciliacao() };
		} else if (codigo == Cancelamento
				.getModuloAcesso(1)) {
			// Cancelamento de Lançamentos, index 1.
			return new Object[] {
					Cancelamento.class,
					new Cancelamento(1) };
		} else if (codigo == Cancelamento
				.getModuloAcesso(2)) {
			// Estorno de Lançamentos, index 2.
			return new Object[] {
					Cancelamento.class,
					new Cancelamento(2) };
		} else if (codigo == Cancelamento.getModuloAcesso(3)) {
			// Estorno de Transferências entre Contas, index 3.
			return new Object[] {
					Cancelamento.class,
					new Cancelamento(3) };
		} else if (codigo == TransferenciaConta
				.getModuloAcesso()) {
			// Transferência entre Contas.
			return new Object[] {
					TransferenciaConta.class,
					new TransferenciaConta() };
		} else if (codigo == TransferenciaEntreFiliais
				.getModuloAcesso()) {
			// Transferência entre Filiais.
			return new Object[] {
					TransferenciaEntreFiliais.class,
					new TransferenciaEntreFiliais() };
		} else if (codigo == TransferenciaPagamento
				.getModuloAcesso()) {
			// Transferência de Pagamentos.
			return new Object[] {
					TransferenciaPagamento.class,
					new TransferenciaPagamento() };
		} else if (codigo == TransferenciaCaixa.getModuloAcesso()) {
			// Transferência de Caixa.
			return new Object[] {
					TransferenciaCaixa.class,
					new TransferenciaCaixa() };
		} else if (codigo == ConsultaStatusAutorizacao
				.getAcessoFaturamento()
				|| codigo == ConsultaStatusAutorizacao
						.getAcessoRecepcao()) {
			// Either the faturamento or the recepção code opens this screen; both menu copies
			// built above use the recepção getter.
			return new Object[] { ConsultaStatusAutorizacao.class,
					new ConsultaStatusAutorizacao() };
		} else if (codigo == ReceberPagar.getModuloAcesso()) {
			// Receber/Pagar screen.
			return new Object[] { ReceberPagar.class,
					new ReceberPagar() };
		} else if (codigo == Baixa.getModuloAcesso()) {
			// Baixa screen.
			return new Object[] { Baixa.class, new Baixa() };
		} else if (codigo == EstornoBaixa.getModuloAcesso()) {
			// Estorno de Baixa.
			return new Object[] { EstornoBaixa.class,
					new EstornoBaixa() };
		} else if (codigo == ProtestoTitulos.getModuloAcesso()) {
			// Protesto de Títulos.
			return new Object[] {
					ProtestoTitulos.class,
					new ProtestoTitulos() };
		} else if (codigo == AgrupamentoReceberPagar
				.getModuloAcesso()) {
			// Agrupamento de Receber/Pagar.
			return new Object[] {
					AgrupamentoReceberPagar.class,
					new AgrupamentoReceberPagar() };
		} else if (codigo == ParcelamentoReceberPagar
				.getModuloAcesso()) {
			// Parcelamento de Receber/Pagar.
			return new Object[] {
					ParcelamentoReceberPagar.class,
					new ParcelamentoReceberPagar() };
		} else if (codigo == AbrirNaoConformidade
				.getModuloAcesso()) {
			// Abrir Não Conformidade.
			return new Object[] {
					AbrirNaoConformidade.class,
					new AbrirNaoConformidade() };
		} else if (codigo == AnalisarNaoConformidade
				.getModuloAcesso()) {
			// Analisar Não Conformidade.
			return new Object[] {
					AnalisarNaoConformidade.class,
					new AnalisarNaoConformidade() };
		} else if (codigo == AnalisarAcao.getModuloAcesso()) {
			// Analisar Ação.
			return new Object[] { AnalisarAcao.class,
					new AnalisarAcao() };
		} else if (codigo == ConcluirNaoConformidade
				.getModuloAcesso()) {
			// Concluir Não Conformidade.
			return new Object[] {
					ConcluirNaoConformidade.class,
					new ConcluirNaoConformidade() };
		} else if (codigo == RelatorioQuantidadeExamePorRequisicao
				.getModuloAcesso()) {
			// Quantidade de exames por requisição, under Gráficos.
			return new Object[] {
					RelatorioQuantidadeExamePorRequisicao.class,
					new RelatorioQuantidadeExamePorRequisicao() };
		} else if (codigo == ConsultaEnvioSms.getModuloAcesso(0)) {
			// Envio de SMS por tipo, index 0.
			return new Object[] {
					ConsultaEnvioSms.class,
					new ConsultaEnvioSms(0) };
		} else if (codigo == ConsultaEnvioSms.getModuloAcesso(1)) {
			// Envio de SMS por situação, index 1.
			return new Object[] {
					ConsultaEnvioSms.class,
					new ConsultaEnvioSms(1) };
		} else if (codigo == PesquisaFornecedor.getModuloAcesso()) {
			// Pesquisa de fornecedor.
			return new Object[] {
					PesquisaFornecedor.class,
					new PesquisaFornecedor() };
		} else if (codigo == RequisicaoPorOrcamento
				.getModuloAcesso()) {
			// Orçamentos solicitados chart.
			return new Object[] {
					RequisicaoPorOrcamento.class,
					new RequisicaoPorOrcamento() };
		} else if (codigo == GraficoColetaDetalhadaAnual
				.getModuloAcesso()) {
			// Acumulado por coleta detalhada anual chart.
			return new Object[] {
					GraficoColetaDetalhadaAnual.class,
					new GraficoColetaDetalhadaAnual() };
		} else if (codigo == RelatorioRealizados.getModuloAcesso(9, 0)) {
			// Exames realizados por interface, type 9, tested far from the other
			// RelatorioRealizados branches; position does not matter while codes differ.
			return new Object[] {
					RelatorioRealizados.class,
					new RelatorioRealizados(9, 0) };
		} else if (codigo == Taxa.getModuloAcesso()) {
			// Taxa cadastro.
			return new Object[] { Taxa.class, new Taxa() };
		} else if (codigo == TermoConsentimento
				.getModuloAcesso()) {
			// Termo de Consentimento.
			return new Object[] {
					TermoConsentimento.class,
					new TermoConsentimento() };
		} else if (codigo == CategoriaProduto.getModuloAcesso()) {
			// Categoria de Produto.
			return new Object[] {
					CategoriaProduto.class,
					new CategoriaProduto() };
		} else if (codigo == CadastroProdutos.getModuloAcesso()) {
			// Produto cadastro.
			return new Object[] {
					CadastroProdutos.class,
					new CadastroProdutos() };
		} else if (codigo == RelatorioAuditoriaLog.getModuloAcesso()) {
			// Auditoria de logs report.
			return new Object[] {
					RelatorioAuditoriaLog.class,
					new RelatorioAuditoriaLog() };
		} else if (codigo == RelatorioLoginsUsuario.getModuloAcesso()) {
			// Logins por usuário.
			return new Object[] {
					RelatorioLoginsUsuario.class,
					new RelatorioLoginsUsuario() };
		} else if (codigo == ImprimirNaoConformidade
				.getModuloAcesso()) {
			// Imprimir Não Conformidade.
			return new Object[] {
					ImprimirNaoConformidade.class,
					new ImprimirNaoConformidade() };
		} else if (codigo == RelatorioNaoConformidadeSemAnalise
				.getModuloAcesso()) {
			// Não Conformidade Sem Análise.
			return new Object[] {
					RelatorioNaoConformidadeSemAnalise.class,
					new RelatorioNaoConformidadeSemAnalise() };
		} else if (codigo == RelatorioNaoConformidadeSemAnaliseResponsavel
				.getModuloAcesso()) {
			// Não Conformidade Sem Análise do Responsável.
			return new Object[] {
					RelatorioNaoConformidadeSemAnaliseResponsavel.class,
					new RelatorioNaoConformidadeSemAnaliseResponsavel() };
		} else if (codigo == RelatorioNaoConformidade
				.getModuloAcesso()) {
			// Não Conformidade report.
			return new Object[] {
					RelatorioNaoConformidade.class,
					new RelatorioNaoConformidade() };
		} else if (codigo == EtiquetaEstoque.getModuloAcesso()) {
			// Impressão de Etiquetas de estoque.
			return new Object[] {
					EtiquetaEstoque.class,
					new EtiquetaEstoque() };
		} else if (codigo == RelatorioRequisicaoMultiguia
				.getModuloAcesso()) {
			// Requisições multiguias.
			return new Object[] {
					RelatorioRequisicaoMultiguia.class,
					new RelatorioRequisicaoMultiguia() };
		} else if (codigo == OrigemNaoConformidade
				.getModuloAcesso()) {
			// Origem de Não Conformidade cadastro.
			return new Object[] {
					OrigemNaoConformidade.class,
					new OrigemNaoConformidade() };
		} else if (codigo == OrcamentoAprovado.getModuloAcesso()) {
			// Orçamentos aprovados screen.
			return new Object[] {
					OrcamentoAprovado.class,
					new OrcamentoAprovado() };
		} else if (codigo == ExportarResultadoSaoLucas
				.getModuloAcesso()) {
			// Exportar São Lucas.
			return new Object[] {
					ExportarResultadoSaoLucas.class,
					new ExportarResultadoSaoLucas() };
		} else if (codigo == ExportarResultadoSLine.getModuloAcesso()) {
			// Exportar S_Line.
			return new Object[] {
					ExportarResultadoSLine.class,
					new ExportarResultadoSLine() };
		} else if (codigo == ExportarResultadoResuline
				.getModuloAcesso()) {
			// Exportar Resuline.
			return new Object[] {
					ExportarResultadoResuline.class,
					new ExportarResultadoResuline() };
		} else if (codigo == ExportarResultadoSisLabo
				.getModuloAcesso()) {
			// Exportar SIS-LABO.
			return new Object[] {
					ExportarResultadoSisLabo.class,
					new ExportarResultadoSisLabo() };
		} else if (codigo == ExportarResultadoDialSist
				.getModuloAcesso()) {
			// Exportar resultados DialSist.
			return new Object[] {
					ExportarResultadoDialSist.class,
					new ExportarResultadoDialSist() };
		} else if (codigo == ExportarResultadoSave.getModuloAcesso()) {
			// Exportar Save.
			return new Object[] {
					ExportarResultadoSave.class,
					new ExportarResultadoSave() };
		} else if (codigo == RelatorioRequisicoesService
				.getModuloAcesso(19)) {
			// Requisições em transporte, index 19.
			return new Object[] {
					RelatorioRequisicoes.class,
					new RelatorioRequisicoes(19) };
		} else if (codigo == RelatorioOrcamento.getModuloAcesso()) {
			// Orçamentos solicitados report.
			return new Object[] { RelatorioOrcamento.class,
					new RelatorioOrcamento() };
		} else if (codigo == RelatorioOrcamentoAprovado
				.getModuloAcesso()) {
			// Orçamentos aprovados report.
			return new Object[] {
					RelatorioOrcamentoAprovado.class,
					new RelatorioOrcamentoAprovado() };
		} else if (codigo == MotivoRecoleta.getModuloAcesso()) {
			// Motivos de Recoletas cadastro.
			return new Object[] {
					MotivoRecoleta.class,
					new MotivoRecoleta() };
		} else if (codigo == RelatorioNotificacaoCompulsoria
				.getModuloAcesso()) {
			// Notificação Compulsória report.
			return new Object[] {
					RelatorioNotificacaoCompulsoria.class,
					new RelatorioNotificacaoCompulsoria() };
		} else if (codigo == FrmImpressaoNotificacaoExame
				.getModuloAcessoRecepcao()) {
			// Recepção code for Notificações; the resultado code below builds the same no-argument
			// screen.
			return new Object[] {
					FrmImpressaoNotificacaoExame.class,
					new FrmImpressaoNotificacaoExame() };
		} else if (codigo == FrmImpressaoNotificacaoExame
				.getModuloAcessoResultado()) {
			// Resultados code for Notificações.
			return new Object[] {
					FrmImpressaoNotificacaoExame.class,
					new FrmImpressaoNotificacaoExame() };
		} else if (codigo == ImprimirEtiquetasRecoleta
				.getModuloAcesso()) {
			// Imprimir etiquetas de Recoleta.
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
			// The index-0 getter pairs with the no-argument constructor.
			return new Object[] {
					RelatorioRecipientesUtilizados.class,
					new RelatorioRecipientesUtilizados() };
		} else if (codigo == TipoNaoConformidade.getModuloAcesso()) {
			// Tipo Não Conformidade cadastro.
			return new Object[] {
					TipoNaoConformidade.class,
					new TipoNaoConformidade() };
		} else {
			// Codes no branch matches, such as those of groups and action items, return null, and
			// acionouItem then adds nothing.
			return null;
		}
	}


	/**
	 * Builds a Swing HTML caption with each argument on its own centred line, separated by <br>.
	 * Example: ("Tipo de", "material") gives "<html><body align=center>Tipo
	 * de<br>material</body></html>", and no arguments give an empty body. Arguments are appended
	 * verbatim, so markup characters in them, including those of a lab description read from the
	 * database, are read as HTML.
	 */
	private String montarHTML(String... strs) {
		StringBuilder bui = new StringBuilder(
				"<html><body align=center>");
		for (int i = 0; i < strs.length; i++) {
			// The separator goes before every argument but the first, so no <br> trails the last
			// line.
			if (i > 0) {
				bui.append("<br>");
			}
			bui.append(strs[i]);
		}
		return bui.append("</body></html>").toString();
	}


	/**
	 * MenuListener callback that puts the item's button on the user panel's toolbar. It acts only
	 * when the content panel's first child is a PanelUsuario, so with a screen open it does
	 * nothing. The panel must hold at least one child, since getComponent(0) on an empty container
	 * throws.
	 */
	@Override
	public void adicionarTool(MenuEvento e) {
		ItemMenu item = (ItemMenu) e.getSource();
		if (panel.getComponent(0) instanceof PanelUsuario) {
			PanelUsuario p = (PanelUsuario) panel.getComponent(0);
			p.adicionarToolButton(item);
			p.revalidate();
			p.repaint();
		}
	}


	/**
	 * Opens an item as if it had been clicked, from code outside the menu. It goes through the
	 * same path, including the refusal when a screen is already open, and does nothing before a
	 * menu is built. The event is created with id 0.
	 */
	public static void executarMenu(ItemMenu item, boolean desabilitarBotao) {
		if (instancia != null) {
			instancia.acionouItem(new MenuEvento(item, 0),
					desabilitarBotao);
		}
	}


	/**
	 * Stores a new branch type for the next Paciente and Requisicao screens. The argument must be
	 * non-null because equals is called on it; screens already open keep the value they were built
	 * with.
	 */
	public void setTipoFilial(String tipoFilial) {
		if (!tipoFilial.equals(this.tipoFilial)) {
			this.tipoFilial = tipoFilial;
		}
	}
}
