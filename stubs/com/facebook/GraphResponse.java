// Stand-in for Facebook's SDK: the project reads nothing of a response beyond its JSON object.
package com.facebook;

public class GraphResponse {
}
