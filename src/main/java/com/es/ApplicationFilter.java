package com.es;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.jboss.resteasy.plugins.interceptors.CorsFilter;

/**
 * The service's JAX-RS application. The document system's pages of another origin call the service,
 * so RESTEasy's CORS filter is registered, allowing any origin, to let them read the answers.
 */
public class ApplicationFilter extends Application {

	private final Set<Object> singletons = new HashSet<Object>();

	public ApplicationFilter() {
		CorsFilter corsFilter = new CorsFilter();
		corsFilter.getAllowedOrigins().add("*");
		singletons.add(corsFilter);
	}

	@Override
	public Set<Object> getSingletons() {
		return singletons;
	}
}
