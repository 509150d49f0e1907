/*
 * Vert.x verticle that builds a RESTEasy deployment, registers SignerController on it and serves
 * it over HTTP on appPort.
 */
package com.es;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.http.HttpServer;

import org.jboss.resteasy.plugins.server.vertx.VertxRequestHandler;
import org.jboss.resteasy.plugins.server.vertx.VertxResteasyDeployment;

public class WSDeployer extends AbstractVerticle {

	/**
	 * Must be set before the verticle starts, since start reads it when binding.
	 */
	public static int appPort;

	@Override
	public void start() throws Exception {
		VertxResteasyDeployment deployment = new VertxResteasyDeployment();
		deployment.setApplication(new ApplicationFilter());
		// The deployment is started before its registry is used.
		deployment.start();

		// Register JAX-RS resources/providers
		deployment.getRegistry().addPerInstanceResource(SignerController.class);

		// Create and configure the server
		HttpServer httpServer = vertx.createHttpServer();
		// Bridges Vert.x HTTP requests into the JAX-RS registry; the listen callback only prints
		// success or the cause, and start returns before binding completes.
		VertxRequestHandler requestHandler = new VertxRequestHandler(vertx, deployment);

		// Set the request handler and start listening
		httpServer.requestHandler(requestHandler).listen(appPort, ar -> System.out.println(ar.succeeded() ? "Server started on port " + ar.result().actualPort() : "Server could not start on port " + appPort + ": " + ar.cause()));
		
		
	}

}
